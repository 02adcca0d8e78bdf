/*
 * Base class for batch workers run by the thread pool. The dispatcher sets the batch list and the
 * queue before submitting a worker. runIt then calls jobStart on each of the queue's listeners,
 * then the subclass execute, then jobEnd, all with the same list. setJobQ must happen before runIt
 * because the listeners are read from the queue.
 */
package orbit.base.task;

import java.util.List;

import orbit.base.threadPool.ThreadPoolRunnable;

public abstract class JobExecutor implements ThreadPoolRunnable {
	private List jobDataList = null;
	private JobQ jobQ = null;

    /**
     * 初始化,不需要做初始化时为 null
     */
	public Object[] getInitData() {
		return null;
	}

    /**
     * 通知监听器并执行任务
     */
	public void runIt(Object[] thData) {
		// If execute throws, jobEnd is never called for that batch.
		runStartListener();
		execute(jobDataList);
		runEndListener();
	}
	
	private void runStartListener() {
		List listeners = jobQ.getListenerList();
		for(int i = 0; i < listeners.size();i++) {
			JobListener listener = (JobListener)listeners.get(i);
			listener.jobStart(jobDataList);
		}
	}
	
	private void runEndListener() {
		List listeners = jobQ.getListenerList();
		for(int i = 0; i < listeners.size();i++) {
			JobListener listener = (JobListener)listeners.get(i);
			listener.jobEnd(jobDataList);
		}
	}
	
	public abstract void execute(List objList);
	/**
	 * @param jobDataList the jobDataList to set
	 */
	public void setJobDataList(List jobDataList) {
		this.jobDataList = jobDataList;
	}

	/**
	 * @return the jobQ
	 */
	public JobQ getJobQ() {
		return jobQ;
	}

	/**
	 * @param jobQ the jobQ to set
	 */
	public void setJobQ(JobQ jobQ) {
		this.jobQ = jobQ;
	}
}
