/*
 * Keeps a static registry from command name to CommandConfig and builds Command instances from it.
 * Class loading runs init, which clears the registry, scans orbit.base.command.commands for
 * Command subclasses, then reads Command.xml from the classpath if present. XML configs may pull
 * in more packages through auto-config elements and declare command elements. The first
 * registration of a name wins; later ones are only logged. getCommand constructs the configured
 * type by reflection and fills it from a parameter map.
 */
package orbit.base.command;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orbit.base.exception.SysException;
import orbit.base.util.ClassUtil;
import orbit.base.util.ObjectUtil;
import orbit.base.util.XMLUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommandManager {
	/** 缺省配置文件在路径下的命名 */
	public static final String DEFAULT_CONFIG_FILE = "Command.xml";
	private static final Logger logger=LoggerFactory.getLogger(CommandManager.class);
	/** <String name,CommandConfig cc>的命令配置字典 */
	private static Map CommandConfigs = new HashMap();
	
	static{
		// Static initializers run in textual order, so the map above already exists when init
		// fills it.
		init();
	}
	/**
	 * 初始化工程，先按照autoconfig配置，再加入用户配置文件里的配置
	 */
	public static void init(){
		clear();
		autoConfig("orbit.base.command.commands");
		addDefaultConfig();
	}
	
	public static void clear(){
		CommandConfigs.clear();
	}
	
	/**
	 * 自动读入packageName包下面的所有Command实例
	 * @param packageName
	 */
	public static void autoConfig(String packageName){
		List classList = ClassUtil.getPackageSubClassList(packageName,Command.class.getName());
		if (classList==null) return;
		CommandConfig cc;
		for (int i = 0; i < classList.size(); i++) {
			cc = new CommandConfig ((Class)classList.get(i));
			if (CommandConfigs.containsKey(cc.name)) logger.warn("[CMD ]已存在command[{}]的配置，忽略此配置",cc.name);
			else CommandConfigs.put(cc.name, cc );
		}
	}

	/**
	 * 在指定的路径载入命令配置文件
	 * @param filename String 配置文件
	 */
	public static void addConfig(String filename){
		addConfig(XMLUtil.parseXML(filename).getDocumentElement());
	}
	/**
	 * 在缺省路径上载入命令配置文件
	 */
	public static void addDefaultConfig(){
		Document doc=null;
		InputStream in=null;
		try{
			in = CommandManager.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG_FILE);
			// A missing Command.xml is not an error; only the scanned commands are registered.
			if (in==null) return;
			doc=XMLUtil.parseXML(in);
			addConfig(doc.getDocumentElement());
		}finally{
			if (in!=null) try{in.close();}catch(IOException e){ logger.warn("[CMD ]关闭命令配置文件出错",e); }
		}		
	}

	/**
	 * 添加命令配置文件
	 * @param element Element 命令配置文件节点
	 */
	public static void addConfig(Element element){
		if (element==null) return;
		logger.debug("[CMD ]解析命令配置");
		Element elementTemp;
		NodeList nodeList = element.getElementsByTagName("auto-config");
		String strPackageName;
		// Packages are scanned before command elements are read, so a scanned class keeps its name
		// over an explicit command entry with the same name.
		for (int i=0;i<nodeList.getLength();i++){
			elementTemp = (Element)nodeList.item(i);
			strPackageName=elementTemp.getAttribute("package");
			autoConfig(strPackageName);
		}
		nodeList = element.getElementsByTagName("command");
		for (int i=0;i<nodeList.getLength();i++){	
			elementTemp = (Element)nodeList.item(i);
			//解析CommandConfig配置文件
			CommandConfig config=new CommandConfig(elementTemp);
			if (CommandConfigs.containsKey(config.name)) logger.warn("[CMD ]已存在command[{}]的配置，忽略此配置",config.name);
			else CommandConfigs.put(config.name,config);
		}
	}

	/**
	 * 根据命令名查找命令实例
	 * @param name String 命令名
	 * @param paraMap Map 命令参数
	 */
	public static Command getCommand(String name,Map paraMap){
		CommandConfig cc=(CommandConfig)CommandConfigs.get(name);
		if (cc==null) throw new SysException("error.command.notCommandConfig",new String[]{name});
		Command command = (Command)ObjectUtil.invokeConstructor(cc.type);
		if (paraMap!=null) ObjectUtil.populate(command,paraMap);
		// Setting the name last makes getName report the registry key, e.g. an alias entry for
		// class Echo reports the alias.
		command.setName(name);
		return command;
	}

	public static Command getCommand(String name){
		return getCommand(name,null);
	}

	public static List getCommandNameList(){
		List nameList = new ArrayList();
		// A copy of the keys, so callers can change the list without touching the registry.
		nameList.addAll(CommandConfigs.keySet());
		return nameList;
	}

}
