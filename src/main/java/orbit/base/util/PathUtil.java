package orbit.base.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.security.ProtectionDomain;

import orbit.base.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: PathUtil.java</p>
 * <p>Description: 定位资源路径工具类</p>
 */

public class PathUtil {
	/**
	 * 日志
	 */
	static final Logger logger = LoggerFactory.getLogger(PathUtil.class);

	/**
	 * 得到系统的运行路径
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getRunPath(){
		// user.dir is the working directory the JVM was started from.
		String strPath = System.getProperty("user.dir");
		return FileUtil.pretreatmentFilename(strPath);
	}
	//</editor-fold>
	
	/**
	 * 得到指定类的位置
	 * @param cls 类
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getClassPath(Class cls){
		if(cls == null) return null;
		String strPath = null;
		URL url = getClassURL(cls);
		if(url != null){
			strPath = url.getPath();
			if("jar".equalsIgnoreCase(url.getProtocol())){
				//取出jar内URL所指的文件路径部分
				try {
					// For a jar URL the path looks like "file:/x/a.jar!/p/C.class". Parsing it
					// again drops "file:", and cutting at "!/" leaves "/x/a.jar".
					strPath = new URL(strPath).getPath();
				} catch (MalformedURLException ex) {
				}
				int location = strPath.indexOf("!/");
				if(location != -1){
					strPath = strPath.substring(0, location);
				}
			}
			File file = new File(strPath);
			try{
				strPath = file.getCanonicalPath();
			}catch(IOException ex){
				logger.error("[UTIL]获取路径时出错[{}]", cls.getName());
				throw new SysException("error.util.getPath", ex);
			}
		}
		
		//解码
		try{
			// '+' is escaped first so URLDecoder keeps it as a plus instead of a space: "a+b%20c"
			// becomes "a+b c". If no URL was found, strPath is null and this ends in SysException.
			strPath = URLDecoder.decode(strPath.replace("+", "%2B"), "UTF-8");
		}catch(Exception ex){
			logger.error("[UTIL]获取路径时出错[{}]", cls.getName());
			throw new SysException("error.util.getPath", ex);
		}
		
		return FileUtil.pretreatmentFilename(strPath);
	}
	//</editor-fold>
	
	/**
	 * 根据指定类得到与指定路径相关联的路径
	 * @param relatedPath 将作为相关联的参照的路径，不包含单独的文件名，如"a/b"
	 * @param cls 作为相关联的主要参照系
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getRelateClassPath(String relatedPath, Class cls){
		if(relatedPath == null) return null;
		String strPath = null;
		String strClsPath = getClassPath(cls);
		File clsFile = new File(strClsPath);
		// The parent is the class file's directory, or the directory of its jar. Canonicalising
		// resolves "..": with the jar at /app/lib/x.jar, "../conf" gives /app/conf.
		String strTempPath = new StringBuffer(String.valueOf(clsFile.getParent())).
			append(File.separator).
			append(relatedPath)
			.toString();
		File file = new File(strTempPath);
		try{
			strPath = file.getCanonicalPath();
		}catch(Exception ex){
			logger.error("[UTIL]获取路径时出错[{}]", cls.getName());
			throw new SysException("error.util.getPath", ex);
		}
		return FileUtil.pretreatmentFilename(strPath);
	}
	//</editor-fold>
	
	/**
	 * 得到指定类的URL
	 * @param cls 类
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static URL getClassURL(Class cls){
		if(cls == null) return null;
		URL result = null;
		final String clsAsResource = new StringBuffer(cls.getName().replace('.', '/'))
			.append(".class").toString();
	
		// 1. Check if the class has a protection domain with a code source
		// 2. If there is a code source, take it as location (convert URL to
		// File )
		final ProtectionDomain pd = cls.getProtectionDomain();
		if (pd != null) {
			final CodeSource cs = pd.getCodeSource();
			if (cs != null)
				result = cs.getLocation();
		}
		if (result != null) {
			if ("file".equals(result.getProtocol())) {
				try {
					// A jar or zip code source becomes a jar: URL pointing at the class entry. A
					// directory code source becomes the URL of the class file under it.
					if (result.toExternalForm().endsWith(".jar")
						|| result.toExternalForm().endsWith(".zip"))
						result = new URL(new StringBuffer("jar:")
							.append(result.toExternalForm()).append("!/")
							.append(clsAsResource).toString());
					else if (new File(result.getFile()).isDirectory())
						result = new URL(result, clsAsResource);
				} catch (MalformedURLException ignore) {
				}
			}
		}
	
		//If we couldn't find the class from the protection domain
		if (result == null) {
			//check to see if the class has a class loader, and use it for the
			//class lookup if possible
			final ClassLoader clsLoader = cls.getClassLoader();
			// Classes without a code source fall back to a resource lookup. A null loader means
			// the bootstrap loader, so the system loader is asked instead.
			result = clsLoader != null ? clsLoader.getResource(clsAsResource)
				: ClassLoader.getSystemResource(clsAsResource);
		}
		
		return result;
	}
	//</editor-fold>
    
}
//End
