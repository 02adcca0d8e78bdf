/*
 * Zips and unzips files with Chinese names under a temporary base folder that setUp fills before
 * each test. With base passed, paths are relative to it, and unzip returns the extracted files in
 * the same relative form; the tests sort these lists before comparing them. The cases cover
 * zipping a folder with or without its own name, zipping a list of paths, skipping forbidden
 * extensions, and failing when the archive cannot be written.
 */
package orbit.base.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import orbit.base.exception.SysException;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String base;

	/**
	 * Parent folders are created first so that nested names can be written, and the content is
	 * UTF-8 so that later reads can compare it.
	 */
	private void write(String name, String content) throws Exception {
		File file = new File(base, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
	}

	private static List sorted(List list) {
		List result = new ArrayList(list);
		Collections.sort(result);
		return result;
	}

	@Before
	public void setUp() throws Exception {
		base = FileUtil.pretreatmentFilename(folder.getRoot().getPath());
		write("文档/说明.txt", "中文内容");
		write("文档/子目录/数据.csv", "1,2");
		write("单个.txt", "one");
		write("危险.exe", "bad");
	}

	@Test
	public void zipAndUnzipChineseNames() throws Exception {
		// 按目录压缩, 不含目录本身
		ZipUtil.zip("文档", "a.zip", base);
		// zip on a folder stores only its contents, so the entries land directly under out-a.
		List files = ZipUtil.unzip("/a.zip", "/out-a", base);
		assertEquals(sorted(Arrays.asList(new String[] {"/out-a/说明.txt", "/out-a/子目录/数据.csv"})), sorted(files));
		assertEquals("中文内容", FileUtil.readFile(base + "/out-a/说明.txt", "UTF-8"));

		// 按目录压缩, 包含目录
		ZipUtil.zipWithPath("文档", "b.zip", base);
		files = ZipUtil.unzip("/b.zip", "/out-b", base);
		assertEquals(sorted(Arrays.asList(new String[] {"/out-b/文档/说明.txt", "/out-b/文档/子目录/数据.csv"})), sorted(files));

		// 不带路径的单个文件
		ZipUtil.zipWithPath("单个.txt", "f.zip", base);
		assertEquals(Arrays.asList(new String[] {"/out-f/单个.txt"}), ZipUtil.unzip("/f.zip", "/out-f", base));

		// 按列表压缩, 目录连同其名称压入
		ZipUtil.zip(Arrays.asList(new String[] {"/单个.txt", "/文档"}), "c.zip", base);
		// This two-argument form takes absolute paths; the three entries are the single file and
		// both files inside 文档, with the folder name kept as their prefix.
		files = ZipUtil.unzip(base + "/c.zip", base + "/out-c");
		assertEquals(3, files.size());
		assertEquals("1,2", FileUtil.readFile(base + "/out-c/文档/子目录/数据.csv", "UTF-8"));
	}

	@Test
	public void zipWithPathOfAListKeepsEachFolderOnce() throws Exception {
		// Each listed folder's name appears once in the entry paths, so files under 文档 are not
		// nested a second time.
		ZipUtil.zipWithPath(Arrays.asList(new String[] {"/文档", "/单个.txt"}), "d.zip", base);
		List files = ZipUtil.unzip("/d.zip", "/out-d", base);
		assertEquals(sorted(Arrays.asList(new String[] {"/out-d/单个.txt", "/out-d/文档/说明.txt", "/out-d/文档/子目录/数据.csv"})),
				sorted(files));
		assertTrue(new File(base + "/out-d/文档/子目录/数据.csv").exists());
	}

	@Test
	public void unzipSkipsForbiddenExtensions() throws Exception {
		ZipUtil.zip(Arrays.asList(new String[] {"/单个.txt", "/危险.exe"}), "e.zip", base);
		// Extensions are listed without a dot; a matching entry is neither returned nor written.
		List files = ZipUtil.unzip("/e.zip", "/out-e", base, Arrays.asList(new String[] {"exe"}));
		assertEquals(Arrays.asList(new String[] {"/out-e/单个.txt"}), files);
		assertFalse(new File(base + "/out-e/危险.exe").exists());
	}

	@Test
	public void zipFailsWhenTheArchiveCannotBeFinished() {
		// 空列表只在关闭时写入ZIP目录, 磁盘已满 (/dev/full) 时须报错
		Assume.assumeTrue(new File("/dev/full").exists());
		try {
			// This form takes the target as an absolute path, and the write failure must come out
			// as a SysException with error.util.zipErr.
			ZipUtil.zip(new ArrayList(), "/dev/full");
			fail();
		} catch (SysException e) {
			assertEquals("error.util.zipErr", e.getCode());
		}
	}
}
