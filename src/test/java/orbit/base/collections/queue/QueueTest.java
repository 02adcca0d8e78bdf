/*
 * Tests the queue classes. PriorityFIFOQueue returns lower priority numbers first and equal
 * priorities in arrival order, and put without a priority sorts after 1. SynchronizedQueue wraps
 * it without changing that order, and BlockingQueue makes get wait for a put up to a timeout in
 * milliseconds.
 */
package orbit.base.collections.queue;

import static org.junit.Assert.*;

import orbit.base.exception.SysException;

import org.junit.Test;

public class QueueTest {

	@Test
	public void priorityThenArrivalOrder() {
		PriorityFIFOQueue queue = new PriorityFIFOQueue();
		queue.put("d1");
		queue.put(1, "h1");
		queue.put(9, "l1");
		queue.put(1, "h2");
		queue.put("d2");
		// remove takes l1 out by value, leaving four entries.
		assertTrue(queue.remove("l1"));
		Queue q = new SynchronizedQueue(queue);
		assertEquals(4, q.size());
		assertEquals("h1", q.get());
		assertEquals("h2", q.get());
		assertEquals("d1", q.get());
		assertEquals("d2", q.get());
		assertTrue(q.isEmpty());
	}

	@Test
	public void blockingQueueWaitsForPutAndTimesOut() throws Exception {
		final BlockingQueue queue = new BlockingQueue(new PriorityFIFOQueue(), 200);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				queue.put("late");
			}
		}.start();
		// get blocks for about 50 ms until the other thread puts late.
		assertEquals("late", queue.get());

		long start = System.currentTimeMillis();
		try {
			queue.get();
			fail();
		} catch (SysException e) {
			assertEquals("error.queue.timeout", e.getCode());
		}
		// With nothing put, get gives up after the 200 ms timeout; 190 leaves slack for timer
		// granularity.
		assertTrue(System.currentTimeMillis() - start >= 190);
	}
}
