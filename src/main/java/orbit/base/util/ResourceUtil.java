package orbit.base.util;

import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: ResourceUtil.java
 * </p>
 * <p>
 * Description: 常用资源工具类，统一持有、管理消息
 * </p>
 */
public class ResourceUtil {
    /**
	 * 日志
	 */
	static final Logger logger = LoggerFactory.getLogger(ResourceUtil.class);
	
	/**
	 * 默认的消息文件集
	 */
	public static final String DEFAULT_MESSAGE = "message,orbit.base.message";
	
	/**
	 * 当前作为消息集的文件
	 */
	private static String message = DEFAULT_MESSAGE;
	
	/**
	 * 默认的配置文件集
	 */
	public static final String DEFAULT_CONFIG = "config";
	
	/**
	 * 当前作为配置集的文件
	 */
	private static String config = DEFAULT_CONFIG;
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key){
		// The (String) cast picks the plain-default overload. A bare null would be ambiguous with
		// the Map, String[] and List overloads.
		return getMessage(message, key, (String)null);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, String defaultvalue){
		return getMessage(message, key, defaultvalue);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的消息资源文件名messagekey得到指定消息资源文件名对应的消息资源文件中的信息
	 * @param file key对应的消息所在的消息资源文件名
	 * @param key 指定的序列号
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String file, final String key, String defaultvalue){
		// A null file or key returns the default, but an empty name list at the next step returns
		// null.
		if(file == null || key == null)return defaultvalue;
		String strValue = null;
		String[] astrFile = StringUtil.split(file, ",");
		if(astrFile.length == 0) return null;
		else if(astrFile.length == 1){
			try {
				// With one name, file is that bundle name. A missing bundle and a missing key both
				// raise MissingResourceException and fall back to the default.
				ResourceBundle resource = ResourceBundle.getBundle(file);
				String strMessage = resource.getString(key);
				strMessage = StringUtil.iso2gbk(strMessage); //转码
				return strMessage;
			}catch(MissingResourceException ex) {
				return defaultvalue;
			}
		}else{
			// Names are tried in list order and the first hit wins. With
			// "message,orbit.base.message", the application's message bundle overrides the base
			// one. Files added by addFile are appended, so they are consulted last.
			for(int i = 0; i < astrFile.length; i++){
				// A null default lets a miss move on to the next file. The caller's default is
				// applied only after every file has missed.
				strValue = getMessage(astrFile[i], key, (String)null);
				if(strValue != null) break;
			}
		}
		
		if(strValue == null) strValue = defaultvalue;
		return strValue;
		
	}
	//</editor-fold>
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, Map paras){
		return getMessage(message, key, null, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, String defaultvalue, Map paras){
		return getMessage(message, key, defaultvalue, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的消息资源文件名messagekey得到指定消息资源文件名对应的消息资源文件中的信息
	 * @param file key对应的消息所在的消息资源文件名
	 * @param key 指定的序列号
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String file, final String key, String defaultvalue, Map paras){
		String strMessage = getMessage(file, key, defaultvalue);
		return StringUtil.replace(strMessage, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, String[] paras){
		return getMessage(message, key, null, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, String defaultvalue, String[] paras){
		return getMessage(message, key, defaultvalue, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的消息资源文件名messagekey得到指定消息资源文件名对应的消息资源文件中的信息
	 * @param file key对应的消息所在的消息资源文件名
	 * @param key 指定的序列号
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String file, final String key, String defaultvalue, String[] paras){
		String strMessage = getMessage(file, key, defaultvalue);
		return StringUtil.replace(strMessage, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, List paras){
		return getMessage(message, key, null, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的messagekey得到当前作为消息集的文件中的信息
	 * @param key messagekey
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String key, String defaultvalue, List paras){
		return getMessage(message, key, defaultvalue, paras);
	}
	//</editor-fold>
	
	/**
	 * 根据指定的消息资源文件名messagekey得到指定消息资源文件名对应的消息资源文件中的信息
	 * @param file key对应的消息所在的消息资源文件名
	 * @param key 指定的序列号
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @param paras 参数列表
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(final String file, final String key, String defaultvalue, List paras){
		String strMessage = getMessage(file, key, defaultvalue);
		return StringUtil.replace(strMessage, paras);
	}
	//</editor-fold>
	
	/**
	 * 取来自于默认的配置文件的条目值,若找不到key对应的消息返回null
	 * @param key 指定的序列号
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getConfig(final String key){
		return getConfig(key, null);
	}
	//</editor-fold>
	
	/**
	 * 取来自于默认的配置文件的条目值,若找不到key对应的消息返回默认值
	 * @param key 指定的序列号
	 * @param defaultvalue 默认值，若找不到key对应的消息返回该默认值
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getConfig(final String key, String defaultvalue){
		// Config lookups reuse the message lookup, so they follow the same comma-list order and
		// the same iso2gbk re-encoding.
		return getMessage(config, key, defaultvalue);
	}
	//</editor-fold>
	
	/**
	 * 增加消息与配置文件，可加入多个文件
	 * 多个文件由","分隔
	 * 加入的文件不应该带入后缀名，即不应该为message.properties，而直接为message
	 * 方法已同步
	 * @param message 消息文件
	 * @param config 配置文件
	 */
	//<editor-fold defaultstate="collapsed">
	public static synchronized void addFile(String message, String config){
		// Appends rather than replaces, skipping a name that is already listed. Synchronized so
		// that concurrent calls do not lose an append.
		if(message != null && !isInclude(ResourceUtil.message, message))
			ResourceUtil.message = new StringBuffer(ResourceUtil.message).append(",").append(message).toString();
		if(config != null && !isInclude(ResourceUtil.config, config))
			ResourceUtil.config = new StringBuffer(ResourceUtil.config).append(",").append(config).toString();
	}
	//</editor-fold>
	
	/**
	 * 判断单独的文件名filename
	 * 是否在由filenames变量所定义的文件集之中
	 * @param filenames 文件集
	 * @param filename 单独的文件名
	 * @return
	 */
	//<editor-fold defaultstate="collapsed">
	private static boolean isInclude(String filenames, String filename){
		// Names are compared as exact strings after splitting on commas.
		List list = StringUtil.splitToList(filenames, ",");
		return list.contains(filename);
	}
	//</editor-fold>
	
    /**
	 * 返回当前消息文件集
	 * @return the message
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getMessage(){
		return message;
	}
	//</editor-fold>

	/**
	 * 返回当前配置文件集
	 * @return the config
	 */
	//<editor-fold defaultstate="collapsed">
	public static String getConfig(){
		return config;
	}
	//</editor-fold>
}
//End
