/*
 * Runs tasks on a fixed number of daemon threads, making callers block once every thread is busy
 * instead of letting work pile up in the executor queue. A semaphore sized to maxThreads counts
 * free threads: run takes a permit before handing the task to the executor, and the wrapped task
 * gives it back when it ends, whether it finished or threw. start must be called before run or
 * runIt, since both the semaphore and the executor are created there.
 */
package orbit.base.threadPool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程池, 最多同时运行 maxThreads 个任务, 线程都忙时新任务等待空闲线程
 */
public class ThreadPool {
	private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);

	private String name = null;

	private int maxThreads = 0;

	private ThreadPoolExecutor executor = null;

	/**
	 * 空闲线程数
	 */
	private Semaphore idle = null;

	public ThreadPool(String name, int maxThreads) {
		this.name = name;
		this.maxThreads = maxThreads;
	}

	/**
	 * 启动线程池
	 */
	public synchronized void start() {
		// The permit count equals the thread count, so at most maxThreads tasks are handed over at
		// once and the unbounded queue only holds tasks briefly.
		idle = new Semaphore(maxThreads);
		executor = new ThreadPoolExecutor(maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue(), new ThreadFactory() {
					private int count = 0;

					// Synchronized because one counter is shared by every thread the executor
					// creates; names run name-1, name-2 and so on.
					public synchronized Thread newThread(Runnable r) {
						Thread thread = new Thread(r, name + "-" + (++count));
						thread.setDaemon(true);
						return thread;
					}
				});
		logger.debug("[POOL]线程池[{}]启动, 线程数[{}]", name, new Integer(maxThreads));
	}

	/**
	 * 在线程池中运行任务, 线程都忙时等待空闲线程
	 */
	public void run(final Runnable task) {
		// Blocks until a thread is free; interrupts are ignored while waiting.
		idle.acquireUninterruptibly();
		try {
			executor.execute(new Runnable() {
				public void run() {
					try {
						task.run();
					} catch (Throwable t) {
						// Catching Throwable logs the failure and still reaches the release below,
						// so a failing task never loses its permit.
						logger.error("[POOL]线程池[{}]执行任务出错", name, t);
					} finally {
						idle.release();
					}
				}
			});
		} catch (RuntimeException e) {
			// If execute rejects the task, for example after shutdown, the permit is returned
			// before rethrowing; otherwise the pool would lose a slot.
			idle.release();
			throw e;
		}
	}

	/**
	 * 在线程池中运行任务, 先取得任务的初始化数据再执行
	 */
	public void runIt(final ThreadPoolRunnable task) {
		run(new Runnable() {
			public void run() {
				// getInitData runs on the pool thread, right before runIt, not on the caller's
				// thread.
				task.runIt(task.getInitData());
			}
		});
	}

	/**
	 * 关闭线程池, 不等待正在运行的任务
	 */
	public synchronized void shutdown() {
		if (executor != null) executor.shutdown();
		logger.debug("[POOL]线程池[{}]关闭", name);
	}
}
