/*
 * Finds the concrete classes in one package that extend or implement a given type, scanning every
 * classpath location the class loader reports for the package, whether a jar or a directory.
 * Candidate .class names lying directly in the package are gathered from all locations first. Each
 * is then loaded without initialization and kept if it is assignable to the type, not an
 * interface, not abstract and not already listed. Any failure is logged and rethrown as
 * SysException with code error.util.findClass.
 */
package orbit.base.util;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import orbit.base.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: ClassUtil</p>
 * <p>Description: 类查找工具类</p>
 */
public class ClassUtil {
	/**
	 * 日志
	 */
	static final Logger logger = LoggerFactory.getLogger(ClassUtil.class);

	/**
	 * 取得包中继承或实现了指定类的所有非抽象类，在目录与jar包中查找
	 * @param packageName 包名
	 * @param superClassName 父类名
	 * @return Class的列表
	 */
	public static List getPackageSubClassList(String packageName, String superClassName) {
		List classList = new ArrayList();
		String strPath = packageName.replace('.', '/');
		try {
			ClassLoader loader = ClassUtil.class.getClassLoader();
			// Loaded with initialize set to false, so neither the base type nor the scanned
			// classes run static initializers during the search.
			Class superClass = Class.forName(superClassName, false, loader);
			List nameList = new ArrayList();
			for (Enumeration urls = loader.getResources(strPath); urls.hasMoreElements();) {
				URL url = (URL) urls.nextElement();
				if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					for (Enumeration entries = jar.entries(); entries.hasMoreElements();) {
						String strName = ((JarEntry) entries.nextElement()).getName();
						// Keeps only entries directly in the package: a further slash after the
						// prefix means a sub-package. For package a/b, a/b/C.class is kept and
						// a/b/c/D.class is not.
						if (strName.startsWith(strPath + "/") && strName.endsWith(".class")
								&& strName.indexOf('/', strPath.length() + 1) < 0)
							nameList.add(strName.substring(strPath.length() + 1));
					}
				} else {
					// Directory URLs are percent-encoded, so spaces or non-ASCII characters in the
					// path must be decoded first; listFiles returns null for a path that is not a
					// readable directory, which the loop guard covers.
					File[] files = new File(URLDecoder.decode(url.getPath(), "UTF-8")).listFiles();
					for (int i = 0; files != null && i < files.length; i++) {
						if (files[i].isFile() && files[i].getName().endsWith(".class")) nameList.add(files[i].getName());
					}
				}
			}
			for (int i = 0; i < nameList.size(); i++) {
				String strName = (String) nameList.get(i);
				// Names containing $ are nested or anonymous classes and are skipped.
				if (strName.indexOf('$') >= 0) continue;
				// Dropping the six characters of .class leaves the simple class name.
				Class cls = Class.forName(packageName + "." + strName.substring(0, strName.length() - 6), false, loader);
				// The same package can appear in several locations, so the contains check prevents
				// duplicates.
				if (superClass.isAssignableFrom(cls) && !cls.isInterface() && !Modifier.isAbstract(cls.getModifiers())
						&& !classList.contains(cls))
					classList.add(cls);
			}
		} catch (Exception e) {
			logger.error("[UTIL]查找包[{}]中[{}]的子类失败", packageName, superClassName);
			throw new SysException("error.util.findClass", e);
		}
		logger.debug("[UTIL]包[{}]中找到[{}]的子类{}个", new Object[]{packageName, superClassName, new Integer(classList.size())});
		return classList;
	}
}
