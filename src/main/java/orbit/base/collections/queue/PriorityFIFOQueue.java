package orbit.base.collections.queue;

import java.util.Comparator;

import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.buffer.PriorityBuffer;

/** 带优先级的FIFO队列 */
public class PriorityFIFOQueue implements Queue{
	/**
	 * Priority used by put(Object); smaller numbers come out first.
	 */
	public int defaultPRI = 4;
	public long timeout=0;

	/**
	 * Increments on every put, giving each Element its insertion rank.
	 */
	private long order=0;
	//创建PriorityFIFOQueue的主容器	
	private Buffer data=null;
		
	public PriorityFIFOQueue(){
		this(4);
	}
	public PriorityFIFOQueue(int aPri){
		this(aPri,0);
	}
	public PriorityFIFOQueue(int aPri, long timeout){
		defaultPRI=aPri;
		this.timeout=timeout;
		//如果结点的优先级相同，则比较加入队列的顺序(order)
		PriorityBuffer pb=new PriorityBuffer(new Comparator(){
			public int compare(Object obj1, Object obj2){
				Element e1=(Element)obj1;
				Element e2=(Element)obj2;
				// Never returns 0: equal priorities fall back to insertion order, giving FIFO
				// within a priority.
				if (e1.getPri()==e2.getPri()) return e1.getOrder()<e2.getOrder()?-1:1;
				else return e1.getPri()<e2.getPri()?-1:1;
			}					
		});
		// Per BlockingBuffer, a timeout of 0 or less lets remove() wait with no limit.
		data=BufferUtils.blockingBuffer(BufferUtils.synchronizedBuffer(pb),timeout);
	}

	
	/**
	 * Adds an object on the queue without blocking the current thread. The caller
	 * should check the return value to determine whether or not the object
	 * was actually added to the queue. The only real time a value of
	 * <em>false</em> should ever be returned is when the queue has a finite
	 * capacity.
	 * @param pri the priority of the object, smaller values come first.
	 * @param o the object to add to the queue.
	 * @return <em>true</em> if the object was able to be added to the queue,
	 *         <em>false</em> otherwise.
	 */
	public synchronized boolean put(int pri, Object o){
		// Synchronized so taking the next order and adding happen together, keeping ranks in
		// insertion order.
		Element e = new Element(order++,pri,o);
		return data.add(e);
	}


	/**
	 * Adds an object on the queue without blocking the current thread. The caller
	 * should check the return value to determine whether or not the object
	 * was actually added to the queue. The only real time a value of
	 * <em>false</em> should ever be returned is when the queue has a finite
	 * capacity.
	 * @param o the object to add to the queue.
	 * @return <em>true</em> if the object was able to be added to the queue,
	 *         <em>false</em> otherwise.
	 */
	public boolean put(Object o){
		return put(defaultPRI,o);
	}

    /**
     * Retrieves the next object from the queue. If the queue is empty, the
     * current thread blocks until an object becomes available.
     * @return the next object from the queue
     */
	public Object get(){
		Element e=(Element)data.remove();
		if (e==null) return null;
		return e.getObj();
		
	}

	/**
	 *  删除指定对象
	 * @param o
	 * @return
	 */
	public boolean remove(Object o){
		// The dummy's order and pri do not matter, since Element equality compares only the
		// wrapped object.
		return data.remove(new Element(0,0,o));
	}
	
	/**
	 * Returns the number of elements in this queue.
	 *
	 * @return the number of elements in this queue.
	 */
	public int size(){
		return data.size();
	}

	/**
     * Returns <em>true</em> if this queue is empty, <em>false</em> otherwise.
     *
     * @return <em>true</em> if this queue is empty, <em>false</em> otherwise.
     */
	public boolean isEmpty(){
		return data.isEmpty();
	}

}
