/*
 * Holds one queued object with its priority and an insertion counter, so a priority queue can
 * order entries by priority first, then by arrival.
 */
package orbit.base.collections.queue;

/**
 * 优先级队列中的元素
 * @see PriorityFIFOQueue
 */
final class Element{
	// 队列中元素的顺序，维护该项是为了实现FIFO
	private long order=0;
	// 队列中元素的优先级，数字越小，优先级越高
	private int pri=0;
	// 要加入到队列的元素
	private Object obj=null;
	
	public Element(long order,int pri, Object obj){
		this.order=order;
		this.pri=pri;
		this.obj=obj;
	}
	
	public long getOrder(){
		return order;
	}
	public void setOrder(long order){
		this.order=order;
	}	
	public int getPri(){
		return pri;
	}
	public void setPri(int pri){
		this.pri=pri;
	}
	public Object getObj(){
		return obj;
	}
	public void setObj(Object obj){
		this.obj=obj;
	}
	/**
	 * Matches on the wrapped object alone, so a probe built as Element(0,0,o) finds the queued
	 * entry whatever its order or priority.
	 */
	public boolean equals(Object e){
		return obj.equals(((Element)e).obj);
	}

}
