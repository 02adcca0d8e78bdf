/*
 * Runs a JobQ end to end with an executor that records each batch it receives in the static queue
 * executed, which the test thread polls with timeouts. It checks that batches respect the size and
 * count limits and otherwise wait for the wait time. It also checks that listeners see start
 * before end for a batch, and that an item put after shutdown never runs.
 */
package orbit.base.task;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import orbit.base.collections.queue.PriorityFIFOQueue;

import org.junit.Test;

public class JobQTest {

	/**
	 * This field is static because JobQ is given RecordExecutor.class, not an instance, so the
	 * executor can only report through shared state. Copying each list keeps what was recorded
	 * apart from the list object that JobQ passes in.
	 */
	static final LinkedBlockingQueue executed = new LinkedBlockingQueue();

	public static class RecordExecutor extends JobExecutor {
		public void execute(List objList) {
			executed.add(new ArrayList(objList));
		}
	}

	@Test
	public void batchesByCountThenByWaitTime() throws Exception {
		final List events = new ArrayList();
		// 每批最多2个, 累计3个即分派, 不足时等待 300ms 后分派
		JobQ jobQ = new JobQ("test", new PriorityFIFOQueue(), RecordExecutor.class, 2, 2, 3, 300, 0);
		jobQ.addListener(new JobListener() {
			public synchronized void jobStart(Object listData) {
				events.add("start" + listData);
			}

			public synchronized void jobEnd(Object listData) {
				events.add("end" + listData);
			}
		});
		jobQ.start();
		jobQ.put("a");
		jobQ.put("b");
		// Two items are below the count of three, so nothing may run within 100 ms.
		assertNull(executed.poll(100, TimeUnit.MILLISECONDS));
		jobQ.put("c");
		// Each poll waits up to two seconds; if a batch never arrives, second is null and addAll
		// throws instead of an assertion failing.
		List first = (List) executed.poll(2, TimeUnit.SECONDS);
		List second = (List) executed.poll(2, TimeUnit.SECONDS);
		List all = new ArrayList(first);
		all.addAll(second);
		assertEquals(3, all.size());
		assertTrue(all.containsAll(java.util.Arrays.asList(new String[] {"a", "b", "c"})));
		assertEquals(3, first.size() + second.size());
		// Three items with a batch size of two must be split, for example 2 and 1, and the test
		// accepts either order.
		assertTrue(first.size() <= 2 && second.size() <= 2);

		long start = System.currentTimeMillis();
		jobQ.put("d");
		assertEquals(java.util.Collections.singletonList("d"), executed.poll(3, TimeUnit.SECONDS));
		// A lone item never reaches the count, so it runs only after the wait time; the check asks
		// for at least 100 ms.
		assertTrue(System.currentTimeMillis() - start >= 100);
		Thread.sleep(100);
		synchronized (events) {
			assertTrue(events.contains("start[d]"));
			assertTrue(events.contains("end[d]"));
			assertTrue(events.indexOf("start[d]") < events.indexOf("end[d]"));
		}

		jobQ.shutdown();
		Thread.sleep(100);
		jobQ.put("e");
		// Waiting 700 ms, well beyond the 300 ms wait time, shows that e is never dispatched after
		// shutdown.
		assertNull(executed.poll(700, TimeUnit.MILLISECONDS));
	}
}
