/*
 * Handle for one named lock held in a LockManager's table, recording owner, mode and two expiry
 * rules: a total lifetime counted from creation and an idle limit counted from the last touch.
 * Validity is checked lazily: isValid asks isTimeout and, on expiry, calls release, which marks
 * the handle invalid and asks the manager to drop its row.
 */
package orbit.base.lock;

import orbit.base.util.ID;

/**
 * <p>锁对象</p>
 * 
 */
public class Lock {

    /**
     * <p>
     * 排它锁
     */
    public static final int EXCLUSIVE = 1;

    /**
     * <p>
     * 共享锁
     */
    public static final int SHARED = 2;

    private String id = null;

    private LockManager lockManager = null;

    /**
     * Wall-clock milliseconds from System.currentTimeMillis; lastAccessTime starts equal to
     * createTime and moves only in touch.
     */
    private long createTime = -1;

    private long lastAccessTime = -1;

    /**
     * Values of zero or less disable the lifetime limit; the same holds for timeToIdel below.
     */
    private long timeToLive = -1;

    private long timeToIdel = -1;

    private String name = null;

    private Object owner = null;

    /**
     * Once false it is never set back to true.
     */
    private boolean valid = true;

    private int mode = 0;

    /**
     * <p>
     * 获取id
     * 
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * <p>
     * 获取创建时间
     * 
     * @return long
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * <p>
     * 获取最后访问时间
     * 
     * @return long
     */
    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * <p>
     * 设置最大有效时间
     * 
     */
    public void setValidTime(long validTime) {
        // Replaces the lifetime limit; since it is measured from createTime, a shorter value can
        // expire the lock at the next check.
        this.timeToLive = validTime;
    }

    /**
     * <p>
     * 获取名称
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * <p>
     * 是否有效
     * 
     * @return boolean
     */
    public boolean isValid() {
        // Skipping the check when already invalid keeps release, and its call into the manager,
        // from running twice.
        if (valid && this.isTimeout()) {
            this.release();
        }
        return valid;
    }

    /**
     * <p>
     * 获取锁方式
     * 
     * @return int
     */
    public int getMode() {
        return mode;
    }

    /**
     * <p>
     * 获取拥有者
     * 
     * @return Object
     */
    public Object getOwner() {
        return owner;
    }

    /**
     * <p>
     * 创建一个锁
     * 
     */
    public Lock(LockManager lockManager, String name, Object owner,
            int mode, long timeToLive, long timeToIdel) {
        this.createTime = System.currentTimeMillis();
        this.lastAccessTime = this.createTime;
        this.lockManager = lockManager;
        this.name = name;
        this.owner = owner;
        this.mode = mode;

        this.timeToLive = timeToLive;
        this.timeToIdel = timeToIdel;
        // The id is the row key the manager uses to find and delete this lock.
        this.id = ID.next(32);
    }

    /**
     * <p>
     * 是否超时
     * 
     * @return boolean
     */
    public boolean isTimeout() {
        // Either limit alone can expire the lock. Example: timeToLive 5000 and timeToIdel 1000,
        // touched 3000 ms after creation; at 4500 ms the age is under 5000 but 1500 ms have passed
        // since the touch, so it times out.
        if (this.timeToLive > 0) {
            if ((System.currentTimeMillis() - this.createTime) > timeToLive) {
                return true;
            } else if (this.timeToIdel > 0) {
                if ((System.currentTimeMillis() - this.lastAccessTime) > timeToIdel) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else if (this.timeToIdel > 0) {
            if ((System.currentTimeMillis() - this.lastAccessTime) > timeToIdel) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * <p>
     * 刷新<br>
     * 将锁置为访问状态
     * 
     */
    public void touch() {
        this.lastAccessTime = System.currentTimeMillis();
    }

    /**
     * <p>
     * 释放锁
     * 
     */
    public void release() {
        this.valid = false;
        lockManager.unlock(this);
    }

    /**
     * <p>
     * 获取锁管理器
     * 
     * @return LockManager
     */
    public LockManager getLockManager() {
        return this.lockManager;
    }

}
