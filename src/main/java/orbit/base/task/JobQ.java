/*
 * Wraps a Queue with a name, dispatch thresholds and listeners, and builds its own JobDispatcher
 * from the executor settings. put and get synchronize on this object, which is the same monitor
 * the dispatcher waits on, so every put wakes the dispatch loop. start runs the dispatcher on a
 * new thread and shutdown stops it.
 */
package orbit.base.task;

import java.util.ArrayList;
import java.util.List;

import orbit.base.collections.queue.Queue;

/**
 * 任务队列, 由 JobDispatcher 分派执行
 */
 
public class JobQ {
	private String name = null;

	private Queue queue = null;
	
	private JobDispatcher dispatcher = null;
	
	/**
	 * Queue size that triggers a dispatch; zero or less turns the count trigger off and leaves
	 * only the timer.
	 */
	private int waitCount = 1;
	
	/**
	 * Milliseconds between timeout ticks; zero or less means no timer.
	 */
	private long waitTime = 0;
	
	/**
	 * Listeners are read by executors on pool threads for every batch.
	 */
	private List listeners = new ArrayList();

	/**
	 * @param queue
	 */
	public JobQ(String name, Queue queue, Class executor, int executeCount, 
									int maxThreads, int waitCount, long waitTime, int timeOutExecuteCount) {
		this.name = name;
		this.waitCount = waitCount;
		this.waitTime = waitTime;
		this.queue = queue;
		dispatcher = new JobDispatcher(this, executor, executeCount, maxThreads, timeOutExecuteCount);
	}	

	public void start() {
		new Thread(dispatcher).start();
	}
	
	public void shutdown() {
		dispatcher.shutdown();
	}
	
	public Object get() {
		synchronized(this) {
			return queue.get();
		} 
	}
	
	public boolean put(Object o) {
		synchronized(this) {
			boolean result = queue.put(o);
			// Wakes the dispatcher so it rechecks the size against waitCount.
			notifyAll();
			return result;
		}
	}
	
	public int size() {
		return queue.size();
	}
	
	public boolean isEmpty() {
		return queue.isEmpty();
	}
	
	public void addListener(JobListener jobListener) {
		this.listeners.add(jobListener);
	}

	/**
	 * @return the listeners
	 */
	public List getListenerList() {
		return listeners;
	}

	/**
	 * @return the queue
	 */
	public Queue getQueue() {
		return queue;
	}

	/**
	 * @return the waitCount
	 */
	public int getWaitCount() {
		return waitCount;
	}

	/**
	 * @return the waitTime
	 */
	public long getWaitTime() {
		return waitTime;
	}

	/**
	 * @return the dispatcher
	 */
	public JobDispatcher getDispatcher() {
		return dispatcher;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
