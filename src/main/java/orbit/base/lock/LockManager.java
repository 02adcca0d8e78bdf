/*
 * Keeps named lock managers in a static registry, each holding locks on string resource names in a
 * four-column table of name, owner, mode and Lock handle, keyed by each lock's id. tryLock makes
 * one attempt under the manager's monitor: it returns the caller's own still-valid lock, otherwise
 * grants a shared lock unless the exclusive row for that name is still valid, or an exclusive lock
 * only when no valid lock of either mode exists, deleting expired rows it meets. lock retries
 * tryLock every 100 ms up to a wait limit, and an optional watchdog thread expires locks in the
 * background by calling isValid on them.
 */
package orbit.base.lock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orbit.base.collections.Table;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>锁管理器</p>
 * 
 */
public class LockManager {

	final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * <p>
     * 排它锁
     */
    public static final Integer EXCLUSIVE = new Integer(Lock.EXCLUSIVE);

    /**
     * <p>
     * 共享锁
     */
    public static final Integer SHARED = new Integer(Lock.SHARED);

    /**
     * Registry shared by all managers, keyed by manager name; release removes an entry so a later
     * getLockManager with that name builds a fresh manager.
     */
    private static Map lockManagers = Collections.synchronizedMap(new HashMap());

    private String name = null;

    /**
     * Column index of the Lock handle in each row: columns are name 0, owner 1, mode 2, lock 3.
     */
    private static final int lockPos = 3;

    /**
     * Rows are inserted with the lock id as row key; select and selectFirstOne take a four-element
     * pattern, and the code relies on null positions matching any value, as getLocks() with all
     * nulls does to list every lock.
     */
    private Table locks = new Table(4);

    private LockWatchdog watchdog = null;

    /**
     * Defaults used by the shorter tryLock and lock overloads: a 30000 ms wait, while the -1
     * lifetime and idle values mean locks never expire by time.
     */
    private long defaultWaitTime = 30000;

    private long defaultTimeToLive = -1;

    private long defaultTimeToIdel = -1;

    /**
     * <p>
     * 创建锁管理器
     * 
     */
    private LockManager(String name) {
        this.name = name;
        logger.debug("[LOCK]新建锁管理器[{}]",name);
    }

    /**
     * <p>
     * 创建锁管理器
     * 
     */
    private LockManager(String name, LockWatchdog watchdog,
            long defaultTimeToLive, long defaultTimeToIdel, long defaultWaitTime) {
        this.watchdog = watchdog;
        this.name = name;
        this.defaultTimeToLive = defaultTimeToLive;
        this.defaultTimeToIdel = defaultTimeToIdel;
        this.defaultWaitTime = defaultWaitTime;
        // setLockManager runs before the thread starts, so run sees the manager; startWatch then
        // turns scanning on. Each manager built this way starts its own thread.
        if (watchdog != null) {
            this.watchdog.setLockManager(this);
            Thread watchThread = new Thread(watchdog);
            watchThread.start();

            this.startWatch();
        }
        logger.debug("[LOCK]新建锁管理器[{}]",name);
    }

    /**
     * <p>
     * 获取锁管理器<br>
     * 如果没有指定名称的锁管理器且create为true,则创建一个新的锁管理器
     * 
     * @return LockManager
     */
    public static synchronized LockManager getLockManager(String name,
            LockWatchdog watchdog, long defaultTimeToLive,
            long defaultTimeToIdel, long defaultWaitTime, boolean create) {
        // An existing manager is returned as is, and the watchdog and default values passed here
        // are then ignored. With create false an unknown name yields null.
        LockManager lockManager = (LockManager) LockManager.lockManagers
                .get(name);

        if ((lockManager == null) && create) {
            lockManager = new LockManager(name, watchdog, defaultTimeToLive,
                    defaultTimeToIdel, defaultWaitTime);
            LockManager.lockManagers.put(name, lockManager);
        }

        return lockManager;
    }

    /**
     * <p>
     * 获取锁管理器<br>
     * 如果没有指定名称的锁管理器,则创建一个新的锁管理器
     * 
     * @return LockManager
     */
    public static LockManager getLockManager(String name,
            LockWatchdog watchdog, long defaultTimeToLive,
            long defaultTimeToIdel, long defaultWaitTime) {
        return LockManager.getLockManager(name, watchdog, defaultTimeToLive,
                defaultTimeToIdel, defaultWaitTime, true);
    }

    /**
     * <p>
     * 获取锁管理器<br>
     * 如果没有指定名称的锁管理器且create为true,则创建一个新的锁管理器
     * 
     * @return LockManager
     */
    public static synchronized LockManager getLockManager(String name,
            boolean create) {
        LockManager lockManager = (LockManager) LockManager.lockManagers
                .get(name);

        if ((lockManager == null) && create) {
            // Managers made here have no watchdog and keep the field defaults, so expired locks
            // are cleared only when something calls isValid on them, as tryLock does.
            lockManager = new LockManager(name);
            LockManager.lockManagers.put(name, lockManager);
        }

        return lockManager;
    }

    /**
     * <p>
     * 获取锁管理器<br>
     * 如果没有指定名称的锁管理器,则创建一个新的锁管理器
     * 
     * @return LockManager
     */
    public static LockManager getLockManager(String name) {
        return LockManager.getLockManager(name, true);
    }

    /**
     * <p>
     * 尝试1次锁<br>
     * 成功则返回锁,否则返回null
     * 
     * @return Lock
     */
    public synchronized Lock tryLock(String name, Object owner, int mode,
            long timeToLive, long timeToIdel) {

        // 判断原来是否有锁有效锁存在,如果有,则直接返回
        if (owner != null) {
            // Only a caller passing an owner can get its earlier lock back; the match needs the
            // same name, owner and mode, and the reused lock is touched so its idle timer
            // restarts. With a null owner this step is skipped, so each call makes a new lock.
            Object[] row = locks.selectFirstOne(new Object[] { name, owner,
                    new Integer(mode), null });

            if (row != null) {
                Lock lock = (Lock) row[LockManager.lockPos];

                // isValid on an expired lock releases it, which already removes its row through
                // unlock.
                if (lock.isValid() == true) { // 如果原锁有效,直接返回
                    lock.touch();
                    return lock;
                }
            }
        }

        // 原来的锁已经无效或指定的原锁不存在，检查并清理与该资源有关的无效锁

        // 首先判断是否有排它锁存在，有就不可以再有锁
        Object[] row = locks
                .selectFirstOne(new Object[] { name, null, EXCLUSIVE, null });

        Lock lock = null;

        // A valid exclusive lock blocks every further request on the name, including one from the
        // same owner for a different mode.
        if (row != null) {
            lock = (Lock) row[LockManager.lockPos];

            if (lock.isValid()) { // 如果原排它锁有效,不可以加锁
                return null;
            } else {
                locks.deletebyRowId(lock.getId());
            }
        }

        Lock newLock = null;

        // 如果锁方式为共享锁而无排它锁存在，则可以加共享锁
        if (mode != Lock.SHARED) {
            // 判断是否有共享锁存在，如果有都无效，则加排它锁,否则加锁失败,不可以加锁
            List listRow = locks.select(new Object[] { name, null, SHARED,
                    null });

            // An exclusive request fails if any shared lock on the name is still valid, even one
            // held by the same owner; expired shared rows are removed as they are passed.
            for (int i = 0; i < listRow.size(); i++) {
                row = (Object[]) listRow.get(i);
                lock = (Lock) row[LockManager.lockPos];

                if (lock.isValid()) { // 如果原共享锁有效,不可以加锁
                    return null;
                }

                // 删除该锁,并将锁对象移除
                locks.deletebyRowId(lock.getId());
            }

            // Every mode other than SHARED is stored as EXCLUSIVE, e.g. a request with mode 0
            // yields an exclusive lock.
            newLock = new Lock(this, name, owner, Lock.EXCLUSIVE, timeToLive,
                    timeToIdel);
        } else {
            // Shared locks stack: several owners, or repeated null-owner calls, each add a row.
            newLock = new Lock(this, name, owner, mode, timeToLive, timeToIdel);
        }

        // Row layout must match lockPos and the patterns above: name, owner, boxed mode, handle.
        locks.insert(newLock.getId(), new Object[] { newLock.getName(), owner,
                new Integer(newLock.getMode()), newLock });

        logger.debug("[LOCK]在锁管理器[{}]中建立一个新锁[{}][{}]所有者[{}],锁模式[{}]",
				new Object[]{this.name,newLock.getId(),name,owner,new Integer(newLock.getMode())});
        return newLock;
    }

    /**
     * <p>
     * 尝试1次锁<br>
     * 成功则返回锁,否则返回null
     * 
     * @return Lock
     */
    public Lock tryLock(String name, int mode, long timeToLive, long timeToIdel) {
        return this.tryLock(name, null, mode, timeToLive, timeToIdel);
    }

    /**
     * <p>
     * 尝试1次锁<br>
     * 成功则返回锁,否则返回null
     * 
     * @return Lock
     */
    public Lock tryLock(String name, Object owner, int mode) {
        return this.tryLock(name, owner, mode, this.defaultTimeToLive,this.defaultTimeToIdel);
    }

    /**
     * <p>
     * 尝试1次锁<br>
     * 成功则返回锁,否则返回null
     * 
     * @return Lock
     */
    public Lock tryLock(String name, int mode) {
        return this.tryLock(name, null, mode);
    }

    /**
     * <p>
     * 上锁<br>
     * 超时或等待被中断时返回null
     * 
     * @return Lock
     */
    public Lock lock(String name, Object owner, int mode, long timeToLive,
            long timeToIdel, long waitTime) {
        long lStartTime = System.currentTimeMillis();

        Lock lock = null;

        // Each failed attempt sleeps 100 ms. A negative waitTime retries without limit, 0 gives a
        // single attempt, and e.g. 250 gives attempts near 0, 100, 200 and 300 ms before the
        // elapsed check returns null.
        while ((lock = this.tryLock(name, owner, mode, timeToLive, timeToIdel)) == null) {
            // 超时
            if ((waitTime >= 0)
                    && ((System.currentTimeMillis() - lStartTime) >= waitTime)) {
                logger.debug("[LOCK]获取锁超时");
                return null;
            }

            // lock itself is not synchronized, so the sleep holds no monitor and other threads can
            // unlock in between.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // 等待被中断时保留中断状态并放弃加锁
                Thread.currentThread().interrupt();
                return null;
            }
        }

        return lock;
    }

    /**
     * <p>
     * 上锁<br>
     * 超时返回null
     * 
     * @return Lock
     */
    public Lock lock(String name, int mode, long timeToLive, long timeToIdel,
            long waitTime) {
        return this.lock(name, null, mode, timeToLive,
                timeToIdel, waitTime);
    }

    /**
     * <p>
     * 上锁<br>
     * 超时返回null
     * 
     * @return Lock
     */
    public Lock lock(String name, Object owner, int mode) {
        return this.lock(name, owner, mode, this.defaultTimeToLive,
                this.defaultTimeToIdel, this.defaultWaitTime);
    }

    /**
     * <p>
     * 上锁<br>
     * 超时返回null
     * 
     * @return Lock
     */
    public Lock lock(String name, int mode) {
        return this.lock(name, null, mode);
    }

    /**
     * <p>
     * 根据锁的id释放锁
     * 
     * @return boolean
     */
    public synchronized boolean unlock(String id) {
        // Returns false only when no row has this id, e.g. after the lock was already released.
        Object[] row = locks.selectbyRowId(id);

        if (row == null) {
            return false;
        } else {
            Lock lock = (Lock) row[LockManager.lockPos];
            this.unlock(lock);
            return true;
        }
    }

    /**
     * <p>
     * 根据锁名称和所有者释放锁
     * 
     * @return boolean
     */
    public synchronized boolean unlock(String name, Object owner) {
        // A null name or owner acts as a wildcard here, which unlockbyName and unlockbyOwner rely
        // on; passing both as null removes every lock.
        List listRow = locks.select(new Object[] { name, owner, null, null });

        Lock lock = null;

        for (int i = 0; i < listRow.size(); i++) {
            lock = (Lock) ((Object[]) listRow.get(i))[LockManager.lockPos];
            this.unlock(lock);
        }

        // The result reports whether any row matched, not whether each delete removed one.
        if (listRow.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <p>
     * 根据锁的名称释放所有所有者的锁
     * 
     * @return boolean
     */
    public synchronized boolean unlockbyName(String name) {
        return this.unlock(name, null);
    }

    /**
     * <p>
     * 根据所有者释放拥有者的所有锁
     * 
     * @return boolean
     */
    public synchronized boolean unlockbyOwner(Object owner) {
        return this.unlock(null, owner);
    }

    /**
     * <p>
     * 释放锁
     * 
     * @return boolean
     */
    public synchronized boolean unlock(Lock lock) {
        logger.debug("[LOCK]从锁管理器[{}]中释放锁[{}][{}]锁模式[{}]",
				new Object[]{this.name,lock.getId(),lock.getName(),new Integer(lock.getMode())});
        // Only the table row is removed, true when deletebyRowId returned a row; the handle's
        // valid flag changes only in Lock.release, so a lock unlocked directly still reports valid
        // unless it has timed out.
        return locks.deletebyRowId(lock.getId()) != null;
    }

    /**
     * <p>
     * 启动锁管理器的监控线程
     * 
     */
    public void startWatch() {
        if (this.watchdog != null) {
            this.watchdog.startWatch();
            logger.debug("[LOCK]启动锁管理器[{}]监控线程",name);
        }
    }

    /**
     * <p>
     * 暂停锁管理器的监控线程
     * 
     */
    public void pauseWatch() {
        if (this.watchdog != null) {
            this.watchdog.pauseWatch();
            logger.debug("[LOCK]暂停锁管理器[{}]监控线程",name);
        }
    }

    /**
     * <p>
     * 关闭锁管理器的监控线程
     * 
     */
    public void closeWatch() {
        if (this.watchdog != null) {
            this.watchdog.close();
            logger.debug("[LOCK]关闭锁管理器[{}]监控线程",name);
        }
    }

    /**
     * <p>
     * 释放在自身管理器注册的对象
     * 
     */
    public synchronized void release() {
        // Handles still held by callers are not marked invalid; truncate only empties the table,
        // and the registry entry is dropped so the name can be reused.
        if (this.watchdog != null) {
            this.watchdog.close();
        }
        locks.truncate();

        LockManager.lockManagers.remove(this.name);
    }

    /**
     * <p>
     * 根据管理器名称释放该管理器
     * 
     */
    public static void release(String name) {
        // A null or unknown name is ignored.
        if (name == null) {
            return;
        }

        LockManager lockManager = (LockManager) LockManager.lockManagers
                .get(name);

        if (lockManager == null) {
            return;
        }

        lockManager.release();
    }

    /**
     * <p>
     * 获取锁对象列表<br>
     * 可以根据锁名称、所有者或锁模式对锁进行过滤
     * 
     * @return List
     */
    public List getLocks(String name, Object owner, Integer mode) {
        List listLocks = new ArrayList();

        // A new list is built, so callers may release locks while iterating it.
        List listRow = locks.select(new Object[] { name, owner, mode, null });

        for (int i = 0; i < listRow.size(); i++) {
            listLocks.add(((Object[]) listRow.get(i))[LockManager.lockPos]);
        }

        return listLocks;
    }

    /**
     * <p>
     * 获取锁拥有者列表
     * 
     * @return List
     */
    public List getLockOwners(String name) {
        List listOwners = new ArrayList();

        // One entry per lock row, read from the owner column, so an owner with several locks
        // appears several times and null owners are included.
        List listRow = locks.select(new Object[] { name, null, null, null });

        for (int i = 0; i < listRow.size(); i++) {
            listOwners.add(((Object[]) listRow.get(i))[1]);
        }

        return listOwners;
    }

    /**
     * <p>
     * 获取锁对象列表
     * 
     * @return List
     */
    public List getLocks() {
        return this.getLocks(null, null, null);
    }

    /**
     * <p>
     * 获取管理器的名称
     * 
     * @return String
     */
    public String getName() {
        return this.name;
    }

    /**
     * <p>
     * 获取默认的waittime(毫秒)
     * 
     * @return long
     */
    public long getDefaultWaitTime() {
        return this.defaultWaitTime;
    }

    /**
     * <p>
     * 获取默认的timetolive(毫秒)
     * 
     * @return long
     */
    public long getDefaultTimeToLive() {
        return this.defaultTimeToLive;
    }

    /**
     * <p>
     * 获取默认的timetoIdel(毫秒,超过该时间未访问则锁失效)
     * 
     * @return long
     */
    public long getDefaultTimeToIdel() {
        return this.defaultTimeToIdel;
    }

}
