/*
 * Holds one data source's settings as public fields, filled field by field or from an XML element
 * whose attributes share the field names. copy() duplicates every field so DataSourceManager can
 * derive a reserve config from it. The Element constructor requires name, and also driverClass
 * unless provider is weblogic or generic. It parses the five numeric attributes as ints and fills
 * description and operateClass with defaults when they are absent.
 */
package orbit.base.db;

import orbit.base.exception.SysException;

import org.w3c.dom.Element;

/**
 * 数据源配置
 *
 */
public class DataSourceConfig{
    /**
     * 名称
     */
    public String name = null;
    /**
     * 提供者
     */
    public String provider = null;
    /**
     * 数据库管理系统
     */
    public String dbms = null;
    /**
     * 数据库操作类
     */
    public String operateClass = null;
    /**
     * 驱动类
     */
    public String driverClass = null;   
    /**
     * 数据编码
     */
    public String encoding = null;      
    /**
     * 地址
     */
    public String url = null;
    /**
     * 用户名
     */
    public String user = null;
    /**
     * 密码
     */
    public String password = null;
    /**
     * 最大活动数
     */
    public int maxActive = 10;
    /**
     * 最大闲置数
     */
    public int maxIdel = -1;
    
    /**
     * 最小闲置数
     */
    public int minIdel = 0;
    /**
     * 预保留活动数，用于系统中特殊线程，在数据库连接不够用时使用，最大连接数=maxActive+reserve
     */
    public int reserve = 0;
    /**
     * 监听器线程数
     */
    public int listenerThread = 0;
    /**
     * 描述
     */
    public String description = null;
    /**
     * 默认构造器
     */
    public DataSourceConfig(){
    	
    }
    
    /**
     * 复制
     * @return
     */
    public DataSourceConfig copy(){
    	// Copies every field, all of them strings or ints, so the copy can be changed without
    	// touching this config.
    	DataSourceConfig dsc  = new DataSourceConfig();
    	dsc.dbms = this.dbms;
    	dsc.description = this.description;
    	dsc.driverClass = this.driverClass;
    	dsc.encoding = this.encoding;
    	dsc.listenerThread = this.listenerThread;
    	dsc.maxActive = this.maxActive;
    	dsc.maxIdel = this.maxIdel;
    	dsc.minIdel = this.minIdel;
    	dsc.name = this.name;
    	dsc.operateClass = this.operateClass;
    	dsc.password = this.password;
    	dsc.provider = this.provider;
    	dsc.reserve = this.reserve;
    	dsc.url = this.url;
    	dsc.user = this.user;
    	return dsc;
    }
    
    /**
     * 构造器
     * @param element
     */
    public DataSourceConfig(Element element){
    	//1 name
    	if(element.hasAttribute("name")){
	        // A missing name stops parsing with error.userModel.config carrying the element's node
	        // name, such as data-source.
	        name = element.getAttribute("name");
	    }else{
	    	throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
	    }
	    //2 provider-dataSource
	    //	2.1 provider
	    if(element.hasAttribute("provider")){
	         provider = element.getAttribute("provider");
	    }
	    //	2.2 dbms
	    if(element.hasAttribute("dbms")){
	        dbms = element.getAttribute("dbms");
	    } 
	    //	2.3 operateClass 数据库操作实现类
	    if(element.hasAttribute("operateClass")){
	        operateClass = element.getAttribute("operateClass");
	    } 	    
	    //	2.4 provider-dataSource-jdbc
	    if(element.hasAttribute("driverClass")){
	        driverClass = element.getAttribute("driverClass");
	    }else if(!"weblogic".equalsIgnoreCase(provider)&&!"generic".equalsIgnoreCase(provider)){//JNDI数据源不需要驱动类
	    	throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
	    }
	    //	2.5 encoding 数据库编码，用于获取数据库时转换
	    if(element.hasAttribute("encoding")){
	        encoding = element.getAttribute("encoding");
	    }
	    //	2.6 provider-dataSource-jdbc
	    if(element.hasAttribute("url")){
	        url = element.getAttribute("url");
	    }
	    //	2.7 provider-dataSource-user
	    if(element.hasAttribute("user")){
	        user = element.getAttribute("user");
	    }
	    //	2.8 provider-dataSource-password
	    if(element.hasAttribute("password")){
	        password = element.getAttribute("password");
	    }	    
	    //	2.9 maxActive
	    if(element.hasAttribute("maxActive")){
	        try{
	        	// A non-integer value such as maxActive="ten" makes parseInt throw, which is
	        	// rethrown as error.userModel.config; an absent attribute keeps the default of 10.
	        	maxActive = Integer.parseInt(element.getAttribute( "maxActive"));
        	}catch(Exception e){
        		throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
        	}
	    }
	    //	2.10 maxIdel
	    if(element.hasAttribute("maxIdel")){
	        try{
	        	maxIdel = Integer.parseInt(element.getAttribute("maxIdel"));
        	}catch(Exception e){
        		throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
        	}
	    }	    
	    //	2.11 minIdel
	    if(element.hasAttribute("minIdel")){
	        try{
	        	minIdel = Integer.parseInt(element.getAttribute("minIdel"));
        	}catch(Exception e){
        		throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
        	}
	    }
	    //	2.12 reserve
	    if(element.hasAttribute("reserve")){
	        try{
	        	reserve = Integer.parseInt(element.getAttribute("reserve"));
        	}catch(Exception e){
        		throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
        	}
	    }
	    //	2.13 listenerThread
	    if(element.hasAttribute("listenerThread")){
	        try{
	        	// A listenerThread above zero is what makes DS.init() create the listener pool;
	        	// left at 0, the source accepts no listeners.
	        	listenerThread = Integer.parseInt(element.getAttribute("listenerThread"));
        	}catch(Exception e){
        		throw new SysException("error.userModel.config",new String[]{element.getNodeName()});
        	}
	    }	    	    	    
	    //	2.14 description
	    if(element.hasAttribute("description")){
	        description = element.getAttribute("description");
	    }	
        // description is never null after this constructor, so the reserve copy's description
        // becomes _RESERVE rather than null_RESERVE.
        if(description==null){
            description = "";
        }	     	    
        // A missing or empty operateClass becomes GenericDB here, so for configs read this way
        // DS.getDBOperateClassName() returns this value instead of reaching its dbms mapping.
        if(operateClass==null||operateClass.equals("")){
        	operateClass="orbit.base.db.GenericDB";
        } 
    }
}
