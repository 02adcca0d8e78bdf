/*
 * Keeps a process-wide, insertion-ordered map from source name to DS, filled from XML configs
 * whose data-source elements each become a DataSourceConfig and then an initialized DS. A config
 * with reserve above zero also yields a second DS under its name plus _RESERVE, which
 * getReservedDS() prefers and getDS() does not. Lookups with a null or empty name use
 * defaultDSName. Class loading runs init(), which only clears the map and registers a JVM shutdown
 * hook, so sources appear only after addConfig(), addDefaultConfig() or setDataSource().
 */
package orbit.base.db;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import orbit.base.util.XMLUtil;

import org.apache.commons.collections.map.ListOrderedMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 获取数据源的工具类
 *
 */
public class DataSourceManager{
	
	/**
	 * 默认数据源配置文件
	 */
    public static final String DEFAULT_CONFIG_FILE = "DataSource.xml";
    /**
     * 预保留数据源后缀
     */
    public static final String RESERVE_DS_SUFFIX = "_RESERVE";
    /**
     * 默认数据源
     */
    public static String defaultDSName = null;
    /**
     * 后台数据库log
     */
	private static final Logger logger = LoggerFactory.getLogger(DataSourceManager.class);
	/**
	 * 数据源MAP
	 * key:数据源名称
	 * value:数据源
	 */
    private static ListOrderedMap dss = new ListOrderedMap();
    /**
     * 关闭程序钩子线程
     */
    private static Thread sdHookThread= new Thread(new DBShutdownHook());

	static {
		try{
			// A failure here is printed rather than thrown, so the class still loads.
			init();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	/**
	 * 初始化
	 */
	public synchronized static void init(){
		// clear() removes the hook and sets setup to false, so the check below always re-adds the
		// same hook thread and it is registered once per init().
		clear();	
		if(!DBShutdownHook.setup){
			//设置关闭程序钩子
			Runtime.getRuntime().addShutdownHook(sdHookThread);	
			DBShutdownHook.setup =true;		
		}
	}
    /**
     * 删除关闭应用程序钩子,释放并清空所有数据源
     */
	public synchronized static void clear(){
		//删除关闭程序钩子
		Runtime.getRuntime().removeShutdownHook(sdHookThread);
		DBShutdownHook.setup = false;	
		//释放资源
		releaseAll();
		dss.clear();
	}
    /**
     * 释放类资源
     */
    public synchronized static void releaseAll(){
        if(dss.size()>0){
        	logger.info("[DS  ]关闭数据源...");
            // The names are copied first because release() removes each entry from dss while the
            // loop runs.
            List dsNameList = new ArrayList();
            dsNameList.addAll(dss.keyList());
            for(int i=0; i<dsNameList.size(); i++){
                release((String) dsNameList.get(i));
            }  
            logger.info("[DS  ]关闭数据源完成");
        }
    }
    /**
     * 释放一个数据源
     * @param name 数据源名称
     */
    public static void release(String name){
    	// Removing before releasing makes an unknown or already released name a no-op.
    	DS ds= (DS) dss.remove(name);
        if(ds!=null){
            ds.release();
        }
    }
    /**
     * 添加数据域载入器
     * @param filename
     */
    public static void addConfig(String filename){
        Document doc = XMLUtil.parseXML(filename);
        Element element = doc.getDocumentElement();
        addConfig(element);
    }
    /**
     * 添加默认数据域配置
     */
    public static void addDefaultConfig(){
    	Document doc=null;
    	InputStream in= null;
    	try{
    		in = DataSourceManager.class.getClassLoader().getResourceAsStream(DEFAULT_CONFIG_FILE);
    		if(in==null)
    			return ;
	    	doc = XMLUtil.parseXML(in);
	        Element element = doc.getDocumentElement();
	        addConfig(element);
    	}finally{
    		if(in!=null){
    			try{
	    			in.close();
    			}catch(IOException e){
    				logger.warn("[DS  ]关闭数据源配置文件出错",e);
    			}
    		}
    	}
    }
    /**
     * 添加数据域载入器
     * @param element
     */
    public static void addConfig(Element element){
        if(element==null){
            return;
        }
        logger.debug("[DS  ]解析数据源配置");
        // Only the first config that yields a default sets it; DOM getAttribute returns an empty
        // string for an absent attribute, and that is turned back into null so a data-source name
        // can fill it below.
        if(defaultDSName==null){
            defaultDSName = element.getAttribute("default");
            if("".equals(defaultDSName)){
                defaultDSName = null;
            }
        }
        NodeList nodeList = element.getElementsByTagName("data-source");
        for(int i=0; i<nodeList.getLength(); i++){            
            Element elementTemp = (Element) nodeList.item(i);
            DataSourceConfig dataSourceConfig = new DataSourceConfig(elementTemp);
            // With no default attribute, the first data-source parsed becomes the default, such as
            // main in a file listing main and then backup.
            if(defaultDSName==null){
                defaultDSName = dataSourceConfig.name;
            }
            //设置数据源
            setDataSource(dataSourceConfig);
        }
    }
    
    /**
     * 设置数据源
     * @param dsConfig
     */
    public static void setDataSource(DataSourceConfig dsConfig){
        try{
        	//若已经存在相同名称的数据源,则不重新设置
        	if(dss.containsKey(dsConfig.name)){
	        	// Duplicate names are skipped with a warning, so the first registration of a name
	        	// stays in effect.
	        	logger.warn("[DS  ]同名[{}]数据源已存在",dsConfig.name);
	        	return ;
        	}
        	
        	// init() runs before put, so a source whose init() throws is never registered, and the
        	// exception is only logged below.
        	DS ds = new DS(dsConfig);
            ds.init();
            dss.put(dsConfig.name,ds);
            //处理预保留数据源
            if(dsConfig.reserve>0){
            	// Example: main with maxActive 10 and reserve 3 also registers main_RESERVE with
            	// maxActive 3, maxIdel 3, minIdel 0 and reserve 0, so the two pools allow
            	// maxActive+reserve = 13 connections; other fields, listenerThread included, are
            	// copied unchanged.
            	DataSourceConfig dscReserve = dsConfig.copy();
            	dscReserve.name = dscReserve.name+DataSourceManager.RESERVE_DS_SUFFIX;
            	dscReserve.maxActive = dscReserve.reserve;
            	dscReserve.maxIdel = dscReserve.maxActive;
            	dscReserve.minIdel = 0;
            	dscReserve.reserve = 0;
            	dscReserve.description =  dscReserve.description+DataSourceManager.RESERVE_DS_SUFFIX;
                DS dsReserve = new DS(dscReserve);
                dsReserve.init();
                dss.put(dscReserve.name,dsReserve);
            }
        }catch(Exception e){
        	// If only the reserve DS fails, the main one registered above stays in the map.
        	logger.error("[[DS  ]设置数据源["+dsConfig.name+"]错误",e);
        }
    }
    /**
     * 获取数据源
     * @param name 数据源名称
     * @return
     */
    public static DS getDS(String name){
        if(name==null||name.equals("")){
            name = defaultDSName;
        }
        return (DS) dss.get(name);
    }
    
    /**
     * 获取保留的数据源
     * @param name 数据源名称
     * @return
     */
    public static DS getReservedDS(String name){
        if(name==null||name.equals("")){
            name = defaultDSName;
        }
         // Falls back to the plain source when no reserve one exists, so a DS is returned whenever
         // the base name is registered.
         DS reserveDS = (DS) dss.get(name+DataSourceManager.RESERVE_DS_SUFFIX);	
        if(reserveDS ==null){
        	reserveDS = getDS(name);
        }
        return reserveDS;
    }    


    /**
     * 获取默认数据源
     * @return
     */
    public static DS getDS(){
    	return getDS(null);
    }

    /**
     * 获取默认保留数据源
     * @return
     */
    public static DS getReservedDS(){
    	return getReservedDS(null);
    }
    

    /**
     * 获取数据库模型操作实现对象名称
     * @param name 数据源名称
     * @return
     */
    public static String getDBOperateClassName(String name){
    	DS ds = getDS(name);
    	return ds.getDBOperateClassName();
    }
    /**
     * 获取默认数据源数据库模型操作实现对象名称
     * @return
     */    
    public static String getDBOperateClassName(){
    	return getDBOperateClassName(null);
    }
    /**
     * 获取数据源数量
     * @return
     */
    public static int getDSCount(){
        return dss.size();
    }    
    /**
     * 获取数据源列表
     * @return List of DS
     */
    public static List getDSList(){
        // Values and keys follow insertion order, with each reserve entry placed right after its
        // base source.
        return dss.valueList();
    }
    /**
     * 获取数据源名称列表
     * @return List of String
     */
    public static List getDSNameList(){
        return dss.keyList();
    }
}
