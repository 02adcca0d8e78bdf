package orbit.base.util;

import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import orbit.base.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A fixed-size memory-mapped region of a file. Processes that map the same file see the same
 * bytes. Access across processes is coordinated with a lock on the file's channel.
 */
public class SharedMemory {
	/** 日志记录器 */
	static final Logger logger = LoggerFactory.getLogger(SharedMemory.class);

	/** 默认超时时间 3 秒 */
    private static final int DEFAULT_TIMEOUT = 3;

    /** 文件数据 */
    private RandomAccessFile fileData = null;

    /** 文件数据通道 */
    private FileChannel fcData = null;

    /** 缓冲区 */
    private MappedByteBuffer mapBuf = null;
    
    /** 默认等待锁的超时时间 */
    private int timeout = 30;

    /*
     * 构造函数
     */
    public SharedMemory(String filename, int size) {
        // All constructors go through init, which overwrites the field's initial 30. Without an
        // explicit timeout the wait is 3 seconds.
        this(filename, size, DEFAULT_TIMEOUT);
    }

    /*
     * 构造函数
     */
    public SharedMemory(String filename, int size, int timeout) {
        init(filename, size, timeout);
    }
    
    /**
     * 获得缓存的锁等待超时时间
     * 
     * @return 超时时间
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 设置缓存的锁等待超时时间
     * 
     * @param timeout
     *            超时时间
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 初始化共享内存
     * 
     * @param filename
     *            文件名
     * @param size
     *            共享内存大小
     * @param timeout
     *            等待锁超时时间
     */
    public void init(String filename, int size, int timeout) {
        try {
            // 调整文件路径命名规则
            filename = FileUtil.pretreatmentFilename(filename);
            // 创建文件目录
            FileUtil.makeDir(filename);
            // 打开文件
            fileData = new RandomAccessFile(filename, "rw");
            // 获取文件流通道
            fcData = fileData.getChannel();
            // 获得内存映像文件
            mapBuf = fcData.map(FileChannel.MapMode.READ_WRITE, 0, size);
            // The timeout is set only once the mapping has succeeded.
            this.timeout = timeout;
            logger.debug("[UTIL]初始化共享内存完成[{}],[{}]字节", filename, String.valueOf(size));
        } catch (Exception e) {
            logger.error("[UTIL]初始化共享内存出错", e);
            // On any failure the file is closed so the handle does not stay open. Callers then get
            // a SysException rather than a half-built object.
            try {
                if (fileData != null) fileData.close();
            } catch (Exception ex) {}
            throw new SysException("error.util.initSharedMemory", e);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        try {
            // 强制同步到磁盘
            mapBuf.force();
            fcData.force(false);
            // 关闭文件
            fileData.close();
        } catch (Exception e) {
            logger.warn("[UTIL]释放共享内存出错", e);
        }
    }

    /**
     * 尝试锁定
     * 
     * @param shared
     *            是否以共享方式锁定共享内存，true 表示读锁，false 表示写锁
     * @return 文件锁
     */
    public synchronized FileLock tryLock(boolean shared) {
        FileLock lock = null;
        try {
            // The range 0 to Long.MAX_VALUE covers the whole file whatever its size.
            // OverlappingFileLockException means this JVM already holds the lock, so it is treated
            // as busy, not as an error.
            lock = fcData.tryLock(0, Long.MAX_VALUE, shared);
        } catch (OverlappingFileLockException e) {
            // 继续尝试
        } catch (Exception e) {
            logger.warn("[UTIL]获取共享内存锁出错", e);
        }
        return lock;
    }

    /**
     * 尝试锁定
     * 
     * @return 文件锁
     */
    public FileLock tryLock() {
        return tryLock(false);
    }

    /**
     * 等待获取锁定（超时时间不大于０时一直等待）
     * 
     * @param shared
     *            是否以共享方式锁定共享内存
     * @return 文件锁
     */
    public FileLock lock(boolean shared) {
        // Polls every 100 ms. The timeout is in seconds, so 3 allows roughly 30 tries. A timeout
        // of zero or below keeps polling until the lock is obtained. On timeout the result is
        // null, and callers must check for it.
        long lStartTime = System.currentTimeMillis();
        FileLock lock = null;
        // 尝试等待获取锁
        do {
            lock = tryLock(shared);
            if (lock != null) {
                break;
            }
            try {
                // 等待毫秒数
                Thread.sleep(100);
            } catch (Exception e) {
            }
        } while (timeout <= 0 || System.currentTimeMillis() - lStartTime < timeout * 1000);
        // 未获得锁，超时
        if (lock == null) {
            logger.debug("[UTIL]获取共享内存锁超时");
        }
        return lock;
    }

    /**
     * 等待获取锁定
     * 
     * @return 文件锁
     * 
     */
    public FileLock lock() {
        return lock(false);
    }

    /**
     * 释放锁
     * 
     * @param lock
     *            文件锁
     * @return 是否成功
     */
    public boolean unlock(FileLock lock) {
        try {
            // A null lock or an already released lock is a no-op and still counts as success.
            if (lock != null && lock.isValid()) {
                lock.release();
            }
        } catch (Exception e) {
            logger.warn("[UTIL]释放共享内存锁出错", e);
            return false;
        }
        return true;
    }

    /**
     * 获取１个字节
     * 
     * @return byte 字节
     */
    public byte get() {
        return mapBuf.get();
    }

    /**
     * 获取１个字节
     * 
     * @param offset
     *            偏移
     * @return byte 字节
     */
    public byte get(int offset) {
        return mapBuf.get(offset);
    }

    /**
     * 写入１个字节
     * 
     * @param value
     *            字节
     * @return 是否成功
     */
    public boolean put(byte value) {
        return put(-1, value);
    }

    /**
     * 写入１个字节
     * 
     * @param offset
     *            偏移（小于０表示写后偏移）
     * @param value
     *            字节
     * @return 是否成功
     */
    public synchronized boolean put(int offset, byte value) {
        // A negative offset writes at the buffer's current position and advances it by the value's
        // size. The relative get methods share that same position, which starts at 0.
        if (offset < 0) {
            mapBuf.put(value);
        } else {
            mapBuf.put(offset, value);
        }
        return true;
    }

    /**
     * 读取2个字节
     * 
     * @return char 字节
     */
    public char getChar() {
        return mapBuf.getChar();
    }

    /**
     * 读取2个字节
     * 
     * @param offset
     *            偏移
     * @return char 字节
     */
    public char getChar(int offset) {
        return mapBuf.getChar(offset);
    }

    /**
     * 写入2个字节
     * 
     * @param value
     *            字节
     * @return 是否成功
     */
    public boolean putChar(char value) {
        return putChar(-1, value);
    }

    /**
     * 写入2个字节
     * 
     * @param offset
     *            偏移（小于０表示写后偏移）
     * @param value
     *            字节
     * @return 是否成功
     */
    public synchronized boolean putChar(int offset, char value) {
        if (offset < 0) {
            mapBuf.putChar(value);
        } else {
            mapBuf.putChar(offset, value);
        }
        return true;
    }

    /**
     * 读取8个字节
     * 
     * @return double 双精度数
     */
    public double getDouble() {
        return mapBuf.getDouble();
    }

    /**
     * 读取8个字节
     * 
     * @param offset
     *            偏移
     * @return double 双精度数
     */
    public double getDouble(int offset) {
        return mapBuf.getDouble(offset);
    }

    /**
     * 写入8个字节
     * 
     * @param value
     *            双精度数
     * @return 是否成功
     */
    public boolean putDouble(double value) {
        return putDouble(-1, value);
    }

    /**
     * 写入8个字节
     * 
     * @param offset
     *            偏移（小于０表示写后偏移）
     * @param value
     *            double 双精度数
     * @return 是否成功
     */
    public synchronized boolean putDouble(int offset, double value) {
        if (offset < 0) {
            mapBuf.putDouble(value);
        } else {
            mapBuf.putDouble(offset, value);
        }
        return true;
    }

    /**
     * 读取4个字节
     * 
     * @return float 浮点数
     */
    public float getFloat() {
        return mapBuf.getFloat();
    }

    /**
     * 读取4个字节
     * 
     * @param offset
     *            偏移
     * @return float 浮点数
     */
    public float getFloat(int offset) {
        return mapBuf.getFloat(offset);
    }

    /**
     * 写入4个字节
     * 
     * @param value
     *            浮点数
     * @return 是否成功
     */
    public boolean putFloat(float value) {
        return putFloat(-1, value);
    }

    /**
     * 写入4个字节
     * 
     * @param offset
     *            偏移（小于０表示写后偏移）
     * @param value
     *            float 浮点数
     * @return 是否成功
     */
    public synchronized boolean putFloat(int offset, float value) {
        if (offset < 0) {
            mapBuf.putFloat(value);
        } else {
            mapBuf.putFloat(offset, value);
        }
        return true;
    }

    /**
     * 读取4个字节
     * 
     * @return int 整型数
     */
    public int getInt() {
        return mapBuf.getInt();
    }

    /**
     * 读取4个字节
     * 
     * @param offset
     *            偏移
     * @return int 整型数
     */
    public int getInt(int offset) {
        return mapBuf.getInt(offset);
    }

    /**
     * 写入4个字节
     * 
     * @param value
     *            整型数
     * @return 是否成功
     */
    public boolean putInt(int value) {
        return putInt(-1, value);
    }

    /**
     * 写入4个字节
     * 
     * @param offset
     *            偏移（小于０表示写后偏移）
     * @param value
     *            int 整型数
     * @return 是否成功
     */
    public synchronized boolean putInt(int offset, int value) {
        if (offset < 0) {
            mapBuf.putInt(value);
        } else {
            mapBuf.putInt(offset, value);
        }
        return true;
    }

    /**
     * 读取8个字节
     * 
     * @return long 长整型数
     */
    public long getLong() {
        return mapBuf.getLong();
    }

    /**
     * 读取8个字节
     * 
     * @param offset
     *            偏移
     * @return long 长整型数
     */
    public long getLong(int offset) {
        return mapBuf.getLong(offset);
    }

    /**
     * 写入8个字节
     * 
     * @param value
     *            长整型数
     * @return 是否成功
     */
    public boolean putLong(long value) {
        return putLong(-1, value);
    }

    /**
     * 写入8个字节
     * 
     * @param offset
     *            偏移（小于０表示写后偏移）
     * @param value
     *            long 长整型数
     * @return 是否成功
     */
    public synchronized boolean putLong(int offset, long value) {
        if (offset < 0) {
            mapBuf.putLong(value);
        } else {
            mapBuf.putLong(offset, value);
        }
        return true;
    }

}
