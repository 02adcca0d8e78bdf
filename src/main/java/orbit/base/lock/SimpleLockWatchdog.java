/*
 * Background loop that, while watching is on, asks the manager for all its locks once a second and
 * calls isValid on each, which releases any that have timed out. The volatile flags let other
 * threads pause, resume or stop it; close ends the loop at the next check after the current sleep.
 */
package orbit.base.lock;

import java.util.Collection;
import java.util.Iterator;

/**
 * <p>简单锁监控</p>
 * 
 */
public class SimpleLockWatchdog implements LockWatchdog {

	private LockManager lockManager = null;

    private volatile boolean isWatching = false;

    private volatile boolean isClosed = false;

    /**
     * <p>
     * 设置锁管理器
     * 
     */
    public void setLockManager(LockManager lockManager) {
        this.lockManager = lockManager;
    }

    /**
     * <p>
     * 启动监控
     * 
     */
    public synchronized void startWatch() {
        this.isWatching = true;
    }

    /**
     * <p>
     * 暂停监控
     * 
     */
    public synchronized void pauseWatch() {
        this.isWatching = false;
    }

    /**
     * <p>
     * 关闭监控
     * 
     */
    public void close() {
        this.isClosed = true;
    }

    /**
     * <p>
     * 运行监控<br>
     * 定期检查所有锁,超时的锁在检查时被释放
     * 
     */
    public void run() {
        while (!this.isClosed) {
            if (this.isWatching) {
                Collection locks = this.lockManager.getLocks();

                for (Iterator i = locks.iterator(); i.hasNext();) {
                    Lock lock = (Lock) i.next();
                    // Called for its side effect only; the result is discarded.
                    lock.isValid();
                }
            }

            try {
                // The pause also runs while watching is off, and interrupts are swallowed, so only
                // close stops the loop.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }

}
