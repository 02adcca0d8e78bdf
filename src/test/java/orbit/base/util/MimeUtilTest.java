package orbit.base.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MimeUtilTest {

	@Test
	public void byNameAndByContent() throws Exception {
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
}
