package orbit.base.collections.queue;

/**
 * Serializes each call on this wrapper's monitor; calls made directly on the wrapped queue are not
 * covered.
 */
public class SynchronizedQueue implements Queue {
	private Queue queue=null;

	public SynchronizedQueue(Queue queue){
		this.queue=queue;
	}	

    /**
     * Retrieves the next object from the queue. If the queue is empty, the
     * current thread blocks until an object becomes available.
     *
     * @return the next object from the queue 
     */
	public Object get(){
		synchronized(this){
			// The lock is held while the wrapped get runs, so if that blocks, put calls through
			// this wrapper wait too.
			return queue.get();
		}
	}

	/**
     * Returns <em>true</em> if this queue is empty, <em>false</em> otherwise.
     *
     * @return <em>true</em> if this queue is empty, <em>false</em> otherwise.
     */
	public boolean isEmpty() {
		synchronized(this){
			return queue.isEmpty();
		}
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
			return queue.put(o);
		}
	}

	/**
	 * Returns the number of elements in this queue.
	 *
	 * @return the number of elements in this queue.
	 */
	 public int size() {
		 synchronized(this){
			 return queue.size();
		 }
	 }
}
