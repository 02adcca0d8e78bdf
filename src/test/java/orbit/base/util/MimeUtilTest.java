/*
 * Checks MIME detection by file name, by leading bytes and by both together, and that detection
 * from a File or a URL closes the stream it opens. Open descriptors are counted through
 * /proc/self/fd, which is a Linux path. The URL case uses an in-memory handler whose streams count
 * their close calls.
 */
package orbit.base.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MimeUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final byte[] PNG = new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};

	@Test
	public void byNameAndByContent() throws Exception {
		// The name lookup ignores the case of the extension and any directory part.
		assertEquals("image/png", MimeUtil.getMimeTypeByName("logo.PNG"));
		assertEquals("application/pdf", MimeUtil.getMimeTypeByName("a/b/report.pdf"));
		byte[] png = new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0};
		assertEquals("image/png", MimeUtil.getMimeTypeByContent(png));
		assertEquals("application/pdf", MimeUtil.getMimeTypeByContent("%PDF-1.4\n%".getBytes("US-ASCII")));
		// 内容优先于文件名
		assertEquals("image/png", MimeUtil.getMimeType("picture.txt", png));
		assertTrue(MimeUtil.isImage(MimeUtil.getMimeTypeByContent(png)));
		assertFalse(MimeUtil.isFlash("image/png"));
	}

	@Test
	public void filesAndUrlsAreClosedAfterDetection() throws Exception {
		File file = folder.newFile("picture.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(PNG);
		out.close();
		File fds = new File("/proc/self/fd");
		// Twenty rounds of two calls each would leave forty more descriptors open if the streams
		// leaked, so staying under twenty more shows that they are closed.
		int before = fds.list().length;
		for (int i = 0; i < 20; i++) {
			assertEquals("image/png", MimeUtil.getMimeTypeByContent(file));
			assertEquals("image/png", MimeUtil.getMimeType(file));
		}
		assertTrue(fds.list().length < before + 20);

		final int[] closed = new int[1];
		// Passing the handler to the URL constructor means the mem scheme needs no registration,
		// and the bytes are served from memory with no file or network involved.
		URL url = new URL(null, "mem:/picture.txt", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() {
					}

					public InputStream getInputStream() {
						return new ByteArrayInputStream(PNG) {
							public void close() {
								closed[0]++;
							}
						};
					}
				};
			}
		});
		assertEquals("image/png", MimeUtil.getMimeTypeByContent(url));
		assertEquals("image/png", MimeUtil.getMimeType(url));
		// Each call opens one stream, so a count of two means both calls closed theirs.
		assertEquals(2, closed[0]);
	}
}
