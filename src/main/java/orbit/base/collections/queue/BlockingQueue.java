package orbit.base.collections.queue;

import orbit.base.exception.SysException;

/**
 * Wraps another Queue; waits and wake-ups use this wrapper's monitor, so puts must go through this
 * wrapper to wake waiting getters.
 */
public class BlockingQueue implements Queue{
	private Queue queue=null;
	private final long timeout;
	
	public BlockingQueue(Queue queue){
		// A timeout of zero or less makes get() wait with no limit.
		this(queue,-1);
	}
	
	public BlockingQueue(Queue queue,long timeout){
		this.queue=queue;
		this.timeout=timeout;
	}

    /**
     * Retrieves the next object from the queue. If the queue is empty, the
     * current thread blocks until an object becomes available.
     *
     * @return the next object from the queue
     */
	public Object get(){
		synchronized(this){
			// Emptiness is rechecked after each wake, since notifyAll wakes every waiter and
			// another may take the item first.
			while(true){
				if (!queue.isEmpty())
					return queue.get();
				try{
					// With a positive timeout, get(timeout) throws on expiry instead of looping.
					if (timeout <=0) wait();
					else return get(timeout);
				}catch(InterruptedException e){
					throw new SysException("error.queue.interrupted",e);
				}
			}
		}
	}

    /**
     * Retrieves the next object from the queue.  If the queue is empty, the
     * current thread blocks for up to <em>timeout</em> milliseconds until an
     * object becomes available. If the queue is still empty after waiting for
     * <em>timeout</em> milliseconds, an exception is thrown.
     *
     * @param timeout the maximum period of time, in milliseconds, to wait for
     *                an object before throwing an exception.
     * @return the next object from the queue
     */
	public Object get(long timeout){
		synchronized(this){
			// The deadline is fixed once, so each wake shortens the wait: timeout 500, woken empty
			// after 200, waits about 300 more.
			long expiration = System.currentTimeMillis() + timeout;
			long timeLeft = expiration - System.currentTimeMillis();
			while ((timeLeft > 0) && queue.isEmpty()){
				try {
					wait(timeLeft);
					timeLeft = expiration - System.currentTimeMillis();
				}catch (InterruptedException e){
					throw new SysException("error.queue.interrupted",e);
				}
			}
			if (queue.isEmpty()) throw new SysException("error.queue.timeout");
			return queue.get();
		}
	}

	/**
     * Returns <em>true</em> if this queue is empty, <em>false</em> otherwise.
     *
     * @return <em>true</em> if this queue is empty, <em>false</em> otherwise.
     */
	public boolean isEmpty() {
		return queue.isEmpty();
	}

     /**
     * Adds an object on the queue without blocking the current thread. The caller
     * should check the return value to determine whether or not the object
     * was actually added to the queue. The only real time a value of
     * <em>false</em> should ever be returned is when the queue has a finite
     * capacity.
     *
     * @param o the object to add to the queue.
     * @return <em>true</em> if the object was able to be added to the queue,
     *         <em>false</em> otherwise.
     */
	public boolean put(Object o) {
		synchronized(this){
			boolean result=queue.put(o);
			// Waiters are woken even when the wrapped put returned false.
			notifyAll();
			return result;
		}
	}

	/**
	 * Returns the number of elements in this queue.
	 *
	 * @return the number of elements in this queue.
	 */
	 public int size() {
		 return queue.size();
	 }
}
