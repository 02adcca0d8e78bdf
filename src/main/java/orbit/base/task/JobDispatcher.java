/*
 * Runs a loop that drains a JobQ into batches and hands each batch to a thread pool as a fresh
 * instance of the configured JobExecutor class. A round dispatches when the queue holds at least
 * waitCount items, or when the JobTimer has set the timeout flag. On timeout it takes up to
 * timeOutExecuteCount items, or everything queued. Between rounds it waits on the JobQ's monitor,
 * which put, timeout and shutdown wake with notifyAll.
 */
package orbit.base.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import orbit.base.threadPool.ThreadPool;
import orbit.base.util.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从 JobQ 中取出任务数据, 分派到线程池中执行
 */
 
public class JobDispatcher implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(JobDispatcher.class);
	
	private JobQ jobQ = null;
	
	private ThreadPool threadPool = null;
	
	private boolean run = false;
	
	private Class executor = null;
	
	/**
	 * Maximum number of items handed to one executor instance.
	 */
	private int executeCount = 0;
	
	/**
	 * Cap on how many items a timeout round takes; zero or less means take all queued items.
	 */
	private int timeOutExecuteCount = 0;
	
	private boolean isTimeout = false;
	
	private Timer timer = new Timer();

	/**
	 * @param jobQ
	 */
	public JobDispatcher(JobQ jobQ, Class executor, int executeCount, int maxThreads, int timeOutExecuteCount) {
		this.executor = executor;
		this.executeCount = executeCount;
		this.timeOutExecuteCount = timeOutExecuteCount;
		this.jobQ = jobQ;
		threadPool = new ThreadPool("JobThreadPool", maxThreads);
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		threadPool.start();
		run = true;
		// The timer only runs when waitTime is positive; it first fires after waitTime and then
		// repeats every waitTime milliseconds.
		if(jobQ.getWaitTime() > 0)
			timer.schedule(new JobTimer(this), new Date(System.currentTimeMillis() + jobQ.getWaitTime()), jobQ.getWaitTime());
		while(run) {
			int iSize = jobQ.size();
			if(iSize > 0) {
				// Full-count case: with waitCount 10 and 25 queued, this round takes 10, the next
				// round takes 10, and the last 5 wait for a timeout.
				if(iSize >= jobQ.getWaitCount() && jobQ.getWaitCount() > 0) {
					execute(jobQ.getWaitCount());
				} else if(isTimeout) {
					isTimeout = false;
					if(timeOutExecuteCount > 0 && timeOutExecuteCount < iSize)
						execute(timeOutExecuteCount);
					else
						execute(iSize);
				}
			}
			// 没有可立即分派的任务时, 等待新任务或超时通知
			synchronized(jobQ) {
				// This is rechecked under the queue lock, which put and timeout also hold while
				// notifying, so a wake-up between the size check and wait is not lost. An empty
				// queue always waits.
				if(run && (jobQ.size() == 0 || (jobQ.size() < jobQ.getWaitCount() || jobQ.getWaitCount() <= 0) && !isTimeout))
					try {
						jobQ.wait();
					}catch(InterruptedException e) {
						logger.error("[JOBQ]线程被中断", e);
					}
			}
		}
	}
	
	public void execute(int count) {
		List jobDataList = new ArrayList();
		// Items are cut into chunks of executeCount; with count 25 and executeCount 10 the batches
		// are 10, 10 and 5. If executeCount is zero or less, all items go in one batch.
		for(int i = 0 ; i < count; i ++) {
			jobDataList.add(jobQ.get());
			if(jobDataList.size() == executeCount) {
				execute(jobDataList);
				jobDataList = new ArrayList();
			}
		}
		if(jobDataList.size() > 0) execute(jobDataList);
	}
	
	public void execute(List jobDataList) {
		// A new executor is made per batch, so batches share no executor state.
		JobExecutor jobExecutor = (JobExecutor)ObjectUtil.invokeConstructor(executor);
		jobExecutor.setJobDataList(jobDataList);
		jobExecutor.setJobQ(jobQ);
		threadPool.runIt(jobExecutor);
	}
	
	public void timeout() {
		synchronized(jobQ) {
			isTimeout = true;
			jobQ.notifyAll();
		}
	}

	public void setRun(boolean run) {
		this.run = run;
	}
	
	public void shutdown() {
		// run is cleared under the lock before notifyAll, so the woken loop sees false and exits.
		synchronized(jobQ) {
			setRun(false);
			timer.cancel();
			jobQ.notifyAll();
			threadPool.shutdown();
		}
	}
	
	/**
	 * @return the executor
	 */
	public Class getExecutor() {
		return executor;
	}
}
