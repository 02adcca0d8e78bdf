/*
 * Small file helpers that log failures and turn them into SysException. getFileExt first
 * normalizes backslashes to slashes, so that dots in directory names are ignored. readFile buffers
 * the whole file in memory before decoding it with the given charset or the platform default.
 */
package orbit.base.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import orbit.base.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: FileUtil</p>
 * <p>Description: 文件处理工具类</p>
 */
public class FileUtil {
	/**
	 * 日志
	 */
	static final Logger logger = LoggerFactory.getLogger(FileUtil.class);

	/**
	 * 处理文件分隔符，统一为/
	 * @param filename 文件名
	 * @return 处理后的文件名
	 */
	public static String pretreatmentFilename(String filename) {
		if (filename == null) return null;
		return filename.replace('\\', '/');
	}

	/**
	 * 创建文件所在的目录
	 * @param filename 文件名，可以带路径
	 */
	public static void makeDir(String filename) {
		// Resolving to an absolute path first gives a bare name such as a.txt a parent; the parent
		// is null only for a filesystem root.
		File parent = new File(filename).getAbsoluteFile().getParentFile();
		// An existing directory is not an error; mkdirs also creates any missing ancestors.
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			logger.error("[UTIL]创建目录[{}]失败", parent.getPath());
			throw new SysException("error.util.makeDir");
		}
	}

	/**
	 * 删除文件，文件不存在时不做处理
	 * @param filename 文件名
	 */
	public static void deleteFile(String filename) {
		File file = new File(filename);
		// A missing file is ignored; only a file that exists but cannot be deleted raises
		// error.util.deleteFile.
		if (file.exists() && !file.delete()) {
			logger.error("[UTIL]删除文件[{}]失败", filename);
			throw new SysException("error.util.deleteFile");
		}
	}

	/**
	 * 取得文件扩展名，不含.
	 * @param filename 文件名
	 * @return 扩展名，没有时返回""
	 */
	public static String getFileExt(String filename) {
		filename = pretreatmentFilename(filename);
		int iDot = filename.lastIndexOf('.');
		// A dot before the last slash belongs to a directory: in dir.v1/readme the dot is at 3 and
		// the slash at 6, giving an empty result, while a/b.txt gives txt. A trailing dot also
		// yields an empty string.
		if (iDot < 0 || iDot < filename.lastIndexOf('/')) return "";
		return filename.substring(iDot + 1);
	}

	/**
	 * 文件是否存在
	 * @param filename 文件名
	 * @return 是否存在
	 */
	public static boolean exists(String filename) {
		return new File(filename).exists();
	}

	/**
	 * 以系统默认编码读取文件内容
	 * @param filename 文件名
	 * @return 文件内容
	 */
	public static String readFile(String filename) {
		return readFile(filename, null);
	}

	/**
	 * 以指定编码读取文件内容
	 * @param filename 文件名
	 * @param encoding 编码，为null时使用系统默认编码
	 * @return 文件内容
	 */
	public static String readFile(String filename, String encoding) {
		InputStream in = null;
		try {
			in = new FileInputStream(filename);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int iRead;
			while ((iRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, iRead);
			}
			// Bytes are decoded only once all of them are read, so multi-byte characters split
			// across buffer reads stay intact; an unknown encoding name raises an IOException and
			// is reported as error.util.readFile.
			return encoding == null ? out.toString() : out.toString(encoding);
		} catch (IOException e) {
			logger.error("[UTIL]读取文件[{}]失败", filename);
			throw new SysException("error.util.readFile", e);
		} finally {
			// Errors from close are ignored so they cannot replace the result or the original
			// exception.
			try {
				in.close();
			} catch (Exception ioe) {};
		}
	}
}
