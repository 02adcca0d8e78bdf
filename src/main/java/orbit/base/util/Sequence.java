/*
 * Hands out increasing long numbers per name and keeps each counter as one 8-byte long in a
 * memory-mapped file named after the name, so the count survives restarts. next takes an exclusive
 * file lock, reads the stored value, picks the next one, writes it back and releases the lock.
 * nextString pads that number to a fixed width, and reset writes zero. Each name's SharedMemory is
 * created on first use and cached in a static map, so config only affects names not yet used.
 */
package orbit.base.util;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.nio.channels.FileLock;
import java.util.Map;

/**
 * All methods are static and share the default fields and the map, so config changes apply across
 * the whole JVM.
 */
public class Sequence {
    public static final String DEFAULT_NAME = "ORBIT_SEQUENCE";
	/** 编号生成文件的存放目录 */
    public static String DEFAULT_STORE_DIR = PathUtil.getRunPath();

    /** 编号长度 */
    public static int DEFAULT_LEN = 16;

    /** 默认启示编号 */
    public static long DEFAULT_START = 1;

    /** 序号对象集 */
    private static Map sequence = new ConcurrentHashMap();

    /**
     * 设置配置
     * 
     * @param storeDir
     */
    public static void config(String storeDir) {
        DEFAULT_STORE_DIR = storeDir;
    }

    /**
     * 设置配置
     * 
     * @param storeDir
     * @param len
     * @param start
     */
    public static void config(String storeDir, int len, long start) {
        DEFAULT_STORE_DIR = storeDir;
        DEFAULT_LEN = len;
        DEFAULT_START = start;
    }

    /**
     * 获取序号
     * 
     * @param name
     *            编号名称
     * @param len
     *            编号长度
     * @param start
     *            启示编号
     * @return
     */
    public static synchronized long next(String name, int len, long start) {
        // A start of zero or below falls back to DEFAULT_START, which keeps the wrap-around
        // comparison below meaningful.
        if (start <= 0) {
            start = DEFAULT_START;
        }
        long lMaxValue = Long.MAX_VALUE;
        if (len > 0) {
            // The length caps the value at the largest number with that many digits, for example
            // len 4 gives 9999.
            lMaxValue = (long) Math.pow(10, len) - 1;
        }
        long lNewValue = 0;
        // 获取序号
        SharedMemory sm = (SharedMemory) sequence.get(name);
        if (sm == null) {
            // The path is the store directory, a separator, the name and ".seq", mapped as 8 bytes
            // holding the long at offset 0.
            String strFilename = new StringBuffer(String.valueOf(DEFAULT_STORE_DIR)).append(File.separator)
                    .append(name).append(".seq").toString();
            sm = new SharedMemory(strFilename, 8);
            sequence.put(name, sm);
        }
        // 独占方式
        FileLock lock = sm.lock();
        // 当前序号
        long lStoredValue = sm.getLong(0);
        // With len 4 and start 1, a fresh zero file gives 1, a stored 41 gives 42, and a stored
        // 9999 wraps back to 1.
        if (lStoredValue < start || lStoredValue == lMaxValue) {
            lNewValue = start;
        } else {
            lNewValue = lStoredValue + 1;
        }
        sm.putLong(0, lNewValue);
        // 释放锁
        sm.unlock(lock);
        return lNewValue;
    }

    /**
     * 获取序号
     * 
     * @param name
     *            编号名称
     * @return
     */
    public static long next(String name) {
        return next(name, DEFAULT_LEN, DEFAULT_START);
    }
    
    public static long next() {
        return next(DEFAULT_NAME);
    }

    /**
     * 获取编号字符串
     * 
     * @param name
     *            编号名称
     * @param len
     *            编号长度
     * @param start
     *            启示编号
     * @return 定长字符串 编号字符串
     */
    public static String nextString(String name, int len, long start) {
        // A length of 0 returns an empty string without advancing the counter.
        if (len == 0) {
            return "";
        }
        long lValue = next(name, len, start);
        return FormatUtil.formatNumber(lValue, len);
    }
    
    /**
     * 获取编号字符串
     * 
     * @param name
     *            编号名称
     * @return 定长字符串 编号字符串
     */
    public static String nextString(String name) {
        return nextString(name, DEFAULT_LEN, DEFAULT_START);
    }
    
    public static String nextString() {
        return nextString(DEFAULT_NAME);
    }

    /**
     * 重置序号
     * 
     * @param name
     *            编号名称
     */
    public static synchronized void reset(String name) {
        // 获取序号对象
        SharedMemory sm = (SharedMemory) sequence.get(name);
        if (sm == null) {
            String strFilename = new StringBuffer(String.valueOf(DEFAULT_STORE_DIR)).append(File.separator)
                    .append(name).append(".seq").toString();
            sm = new SharedMemory(strFilename, 8);
            sequence.put(name, sm);
        }
        // 独占方式
        FileLock lock = sm.lock();
        // Zero is below any positive start, so the next call to next returns start again.
        sm.putLong(0, 0);
        // 释放锁
        sm.unlock(lock);
    }
    
    public static void reset() {
        reset(DEFAULT_NAME);
    }

}
