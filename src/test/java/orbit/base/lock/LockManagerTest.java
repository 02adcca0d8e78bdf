/*
 * Tests LockManager, which grants locks on named resources to owners: any number of shared locks,
 * or one exclusive lock, per resource. tryLock returns null instead of waiting, while lock waits
 * up to a timeout in milliseconds. The second test gives locks a lifetime or an idle limit and
 * relies on SimpleLockWatchdog to remove idle locks.
 */
package orbit.base.lock;

import static org.junit.Assert.*;

import org.junit.Test;

public class LockManagerTest {

	@Test
	public void exclusiveAgainstSharedWaitAndUnlock() throws Exception {
		final LockManager manager = LockManager.getLockManager("test-locks");
		// Two owners may share res; an exclusive request from a third must fail while they hold
		// it.
		Lock shared1 = manager.tryLock("res", "a", Lock.SHARED);
		Lock shared2 = manager.tryLock("res", "b", Lock.SHARED);
		assertNotNull(shared1);
		assertNotNull(shared2);
		// 有共享锁时不能加排它锁
		assertNull(manager.tryLock("res", "c", Lock.EXCLUSIVE));
		// 同一所有者再次加锁得到原来的锁
		assertSame(shared1, manager.tryLock("res", "a", Lock.SHARED));
		// A lock can be released through the Lock itself or through the manager by resource and
		// owner; both shared locks are gone after this.
		shared1.release();
		assertTrue(manager.unlock("res", "b"));

		Lock exclusive = manager.tryLock("res", "c", Lock.EXCLUSIVE);
		assertNotNull(exclusive);
		assertNull(manager.tryLock("res", "d", Lock.SHARED));
		// 另一资源不受影响
		assertNotNull(manager.tryLock("other", "d", Lock.EXCLUSIVE));

		long start = System.currentTimeMillis();
		// c still holds res exclusively, so this waits the full 300 ms and returns null; the two
		// -1 values leave the lifetime and idle limits off.
		assertNull(manager.lock("res", "d", Lock.SHARED, -1, -1, 300));
		assertTrue(System.currentTimeMillis() - start >= 300);

		final String id = exclusive.getId();
		new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				manager.unlock(id);
			}
		}.start();
		// The other thread unlocks the exclusive lock by id after 200 ms, so this wait ends early
		// with a shared lock for d.
		Lock next = manager.lock("res", "d", Lock.SHARED, -1, -1, 5000);
		assertNotNull(next);
		assertEquals("d", next.getOwner());
		// Null owner and type act as wildcards, so this counts every lock on res, which is only
		// d's.
		assertEquals(1, manager.getLocks("res", null, null).size());
		manager.release();
		// 管理器释放后，仍持有的锁可以释放
		next.release();
		assertFalse(next.isValid());
	}

	@Test
	public void locksExpireAndWatchdogClearsThem() throws Exception {
		LockManager manager = LockManager.getLockManager("test-watched", new SimpleLockWatchdog(), -1, -1, 1000);
		// A 200 ms lifetime and no idle limit; the next lock has the reverse.
		Lock lock = manager.tryLock("res", "a", Lock.EXCLUSIVE, 200, -1);
		assertTrue(lock.isValid());
		Lock idle = manager.tryLock("idle", "a", Lock.EXCLUSIVE, -1, 200);
		assertNull(manager.tryLock("res", "b", Lock.EXCLUSIVE));
		Thread.sleep(300);
		// 过了存活时间的锁不再阻止他人加锁
		Lock other = manager.tryLock("res", "b", Lock.EXCLUSIVE);
		assertNotNull(other);
		// Once expired, the lock reports itself invalid although nobody released it.
		assertFalse(lock.isValid());
		// 看门狗定期清理闲置超时的锁
		long deadline = System.currentTimeMillis() + 5000;
		// Polls for up to 5 s because the watchdog's timing is not under the test's control.
		while (!manager.getLocks("idle", null, null).isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertTrue(manager.getLocks("idle", null, null).isEmpty());
		assertFalse(idle.isValid());
		// other has no limits, so the watchdog leaves it valid.
		assertTrue(other.isValid());
		manager.release();
		// After release, getLockManager with false finds no manager under the name.
		assertNull(LockManager.getLockManager("test-watched", false));
	}
}
