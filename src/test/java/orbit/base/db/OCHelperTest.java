/*
 * Tests OCHelper, which gives each thread its own ObjectContainer on one shared object server
 * whose data file lives in a temporary folder. The main thread stores a note, a second thread sees
 * it, stores its own and releases its container, and the main thread then sees both. Releasing a
 * thread's container closes it, and the next request opens a new one.
 */
package orbit.base.db;

import static org.junit.Assert.*;

import com.db4o.ObjectContainer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OCHelperTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	public static class Note {
		String text;

		Note(String text) {
			this.text = text;
		}
	}

	@BeforeClass
	public static void setUp() {
		// The data path must be set before the first container is requested, so the server file
		// goes into the temporary folder.
		ObjectServerManager.setDataPath(folder.getRoot().getPath());
	}

	@AfterClass
	public static void tearDown() {
		OCHelper.releaseAll();
		ObjectServerManager.release();
	}

	@Test
	public void containersPerThreadShareTheServer() throws Exception {
		final ObjectContainer oc = OCHelper.getOCInstance();
		assertSame(oc, OCHelper.getOCInstance());
		oc.store(new Note("first"));
		oc.commit();

		final Object[] other = new Object[2];
		Thread thread = new Thread() {
			public void run() {
				ObjectContainer oc2 = OCHelper.getOCInstance();
				other[0] = oc2;
				// A Note with null text matches every Note, so this counts all stored notes, only
				// first at this point.
				other[1] = new Integer(oc2.queryByExample(new Note(null)).size());
				oc2.store(new Note("second"));
				oc2.commit();
				OCHelper.releaseThreadOC();
			}
		};
		thread.start();
		thread.join();
		assertNotSame(oc, other[0]);
		assertEquals(new Integer(1), other[1]);
		// releaseThreadOC in the other thread closed that thread's container.
		assertTrue(((ObjectContainer) other[0]).ext().isClosed());
		assertEquals(2, oc.queryByExample(new Note(null)).size());
		assertEquals("second", ((Note) oc.queryByExample(new Note("second")).get(0)).text);
		// The default server keeps its data in a file named after defaultOSName with a .dat
		// extension.
		assertTrue(new java.io.File(folder.getRoot(), ObjectServerManager.defaultOSName + ".dat").exists());

		OCHelper.releaseThreadOC();
		assertTrue(oc.ext().isClosed());
		assertNotSame(oc, OCHelper.getOCInstance());
		OCHelper.releaseOC();
		// getRegOC(null) returns null once releaseOC has run.
		assertNull(OCHelper.getRegOC(null));
	}
}
