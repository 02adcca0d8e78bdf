package orbit.base.lock;

/**
 * <p>锁监控</p>
 * 
 */
public interface LockWatchdog extends Runnable {

    /**
     * <p>
     * 设置相应的锁管理器
     * 
     */
    void setLockManager(LockManager lockManager);

    /**
     * <p>
     * 启动锁监控
     * 
     */
    void startWatch();

    /**
     * <p>
     * 暂停锁监控
     * 
     */
    void pauseWatch();

    /**
     * <p>
     * 关闭锁监控
     * 
     */
    void close();

}
