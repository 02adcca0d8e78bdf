/*
 * Parses XML from a file or a stream into a DOM Document, building a new default DocumentBuilder
 * for each call so no parser instance is shared between threads. Any configuration, I/O or parse
 * error is logged and rethrown as SysException with code error.util.parseXML.
 */
package orbit.base.util;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import orbit.base.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * <p>Title: XMLUtil</p>
 * <p>Description: XML处理工具类</p>
 */
public class XMLUtil {
	/**
	 * 日志
	 */
	static final Logger logger = LoggerFactory.getLogger(XMLUtil.class);

	/**
	 * 解析XML文件
	 * @param filename 文件名
	 * @return DOM文档
	 */
	public static Document parseXML(String filename) {
		try {
			return newBuilder().parse(new File(filename));
		} catch (Exception e) {
			logger.error("[UTIL]解析XML文件[{}]失败", filename);
			throw new SysException("error.util.parseXML", e);
		}
	}

	/**
	 * 解析XML输入流
	 * @param in 输入流
	 * @return DOM文档
	 */
	public static Document parseXML(InputStream in) {
		try {
			// The stream is not closed here; the caller keeps ownership of it.
			return newBuilder().parse(in);
		} catch (Exception e) {
			logger.error("[UTIL]解析XML输入流失败");
			throw new SysException("error.util.parseXML", e);
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}
