/*
 * Covers SharedMemory views of a file, Sequence counters stored in per-name files, and ID
 * generation. Two SharedMemory objects on the same file see each other's writes at the same byte
 * offsets. Sequence.config sets the folder where each name's value is kept in name.seq, so a
 * SharedMemory on that file can read and change the counter.
 */
package orbit.base.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SharedMemorySequenceIDTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sharedMemoryOnOneFile() {
		// The sub folder does not exist yet, so the constructor has to create it.
		String file = folder.getRoot() + "/sub/shared.mem";
		SharedMemory a = new SharedMemory(file, 32);
		SharedMemory b = new SharedMemory(file, 32);
		a.putLong(0, 123456789L);
		a.putDouble(8, 1.5);
		// A Java char takes two bytes at offsets 16 and 17, so the int at 20 does not overlap it
		// within the 32-byte region.
		a.putChar(16, '中');
		assertEquals(123456789L, b.getLong(0));
		assertEquals(1.5, b.getDouble(8), 0);
		assertEquals('中', b.getChar(16));
		b.putInt(20, 7);
		assertEquals(7, a.getInt(20));
		a.release();
		b.release();
		// After both objects are released, a new one still reads the value, so the writes reached
		// the file.
		assertEquals(123456789L, new SharedMemory(file, 32).getLong(0));
	}

	@Test
	public void sequenceGoesOnFromTheStoredValue() {
		Sequence.config(folder.getRoot().getPath());
		assertEquals(1, Sequence.next("order"));
		assertEquals(2, Sequence.next("order"));
		assertEquals("0000000003", Sequence.nextString("order", 10, 1));

		// 另一个进程看到并改写同一个序号文件
		SharedMemory other = new SharedMemory(folder.getRoot() + File.separator + "order.seq", 8);
		assertEquals(3, other.getLong(0));
		other.putLong(0, 41);
		// The stored long is the last value handed out, so writing 41 makes the next call return
		// 42.
		assertEquals(42, Sequence.next("order"));

		// 到达长度上限后从起始值重新开始
		assertEquals(9, Sequence.next("short", 1, 9));
		assertEquals(5, Sequence.next("short", 1, 5));
		assertEquals(6, Sequence.next("short", 1, 5));
		Sequence.reset("order");
		assertEquals(1, Sequence.next("order"));
	}

	@Test
	public void idsAreDistinctAndOfTheAskedLength() {
		Set ids = new HashSet();
		for (int i = 0; i < 1000; i++) {
			String id = ID.next(20);
			assertEquals(20, id.length());
			ids.add(id);
		}
		assertEquals(1000, ids.size());
		// The prefix counts toward the length: N plus 15 digits makes 16.
		assertTrue(ID.nextNumber("N", 16).matches("N[0-9]{15}"));
	}
}
