/*
 * Wraps one configured database source. init() builds a javax.sql.DataSource, either by a JNDI
 * lookup or as a commons-dbcp BasicDataSource, and getDBOperateClassName() maps the config's dbms
 * to an operate class name when none is configured. As a DBListener itself, it relays each update,
 * insert and delete it is told about to every registered listener, one task per listener on its
 * own ThreadPool, and each task holds an exclusive lock from a per-source LockManager. The
 * listener list, pool and lock manager exist only when listenerThread is above zero, so init()
 * must run before addListener(), and release() tears them down with the data source.
 */
package orbit.base.db;

import java.util.ArrayList;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

import orbit.base.exception.SysException;
import orbit.base.lock.Lock;
import orbit.base.lock.LockManager;
import orbit.base.threadPool.ThreadPool;

import org.apache.commons.dbcp.BasicDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 后台数据库封装,数据源管理器
 */
public class DS implements DBListener{
	
	
	
	
	private static final Logger logger = LoggerFactory.getLogger(DS.class);

	/**
	 * 数据源
	 */
    private DataSource dataSource = null;
    /**
     * 数据源配置
     */
    private DataSourceConfig dataSourceConfig= null;
    /**
     * 数据源监听器列表
     */
    private List listenerList = null;

    /**
     * 数据源监听器线程池
     */
    private ThreadPool listenerThreadPool = null;
    /**
     * 数据源监听器锁管理器
     */
    private LockManager listenerLockManager = null;   

    /**
     * 数据源管理器
     * @param dataSourceConfig 数据源配置
     */
    public DS(DataSourceConfig dataSourceConfig){
        // Only stores the config; no data source, pool or lock manager exists until init() is
        // called.
        this.dataSourceConfig = dataSourceConfig;
    }
    
    /**
     * 初始化数据源
     */
    public void init(){
        try{
        	//weblogic数据源
            if("weblogic".equalsIgnoreCase(dataSourceConfig.provider)){
                // The weblogic and generic providers take the same path: the config name is used
                // as the JNDI name, so a source named jdbc/main returns whatever DataSource is
                // bound at jdbc/main.
                Context ctx = new InitialContext();
               dataSource = (DataSource)ctx.lookup(dataSourceConfig.name);
            }
            //usual J2EE数据源
            else if("generic".equalsIgnoreCase(dataSourceConfig.provider)){
                Context ctx = new InitialContext();
                dataSource = (DataSource)ctx.lookup(dataSourceConfig.name);
            }
            //BasicDataSource数据源
            else{
            	// Any other provider, a null one included, gets a pool built from the config's
            	// JDBC fields; unset maxActive, maxIdel and minIdel arrive as the config defaults
            	// 10, -1 and 0, and reserve is not used here because DataSourceManager builds it
            	// as a separate DS.
            	BasicDataSource basicDataSource =  new BasicDataSource();
            	basicDataSource.setDriverClassName(dataSourceConfig.driverClass);
            	basicDataSource.setUrl(dataSourceConfig.url);
            	basicDataSource.setUsername(dataSourceConfig.user);
            	basicDataSource.setPassword(dataSourceConfig.password);
            	basicDataSource.setMaxActive(dataSourceConfig.maxActive);
            	basicDataSource.setMaxIdle(dataSourceConfig.maxIdel);
            	basicDataSource.setMinIdle(dataSourceConfig.minIdel);
                dataSource =basicDataSource;
            }                
            //若有监听器则初始化监听器线程池
            if(dataSourceConfig.listenerThread>0){
                // With name main and listenerThread 2, this starts a pool named
                // DBListenerThreadPool_main with 2 as its thread count and takes the lock manager
                // DBListenerLockManager_main; the list created here is what addListener() checks
                // for null.
                listenerThreadPool = new ThreadPool("DBListenerThreadPool_"+dataSourceConfig.name,dataSourceConfig.listenerThread);
                listenerThreadPool.start();
                listenerList = new ArrayList();
                listenerLockManager = LockManager.getLockManager("DBListenerLockManager_"+dataSourceConfig.name);               
            }
            logger.debug("[DS  ]设置数据源[{}]",dataSourceConfig.name);
        }catch(Exception e){
        	logger.error("[[DS  ]设置数据源["+dataSourceConfig.name+"]错误",e);
        	// Any lookup or pool setup failure is logged with the source name and rethrown as a
        	// SysException with key error.db.connect.
        	throw new SysException("error.db.connect",e);
        }
    }

    /**
     * 获取数据库模型操作实现对象
     * @return
     */
    public String getDBOperateClassName(){
    	// A non-empty operateClass wins; otherwise dbms is matched ignoring case, so MySQL yields
    	// orbit.base.db.MysqlDB and an unlisted value yields GenericDB. Configs built by the
    	// Element constructor already carry an operateClass, so the dbms mapping only applies to
    	// configs filled some other way.
    	String strDBOperateClassName = dataSourceConfig.operateClass;
        if(strDBOperateClassName==null||strDBOperateClassName.equals("")){
            //Oracle数据库
            if(dataSourceConfig.dbms.equalsIgnoreCase("oracle")){
            	strDBOperateClassName="orbit.base.db.OracleDB";
            }
            //IBM DB2数据库
            else if(dataSourceConfig.dbms.equalsIgnoreCase("db2")){
            	strDBOperateClassName = "orbit.base.db.DB2DB";        	
            }      
            //Informix数据库
            else if(dataSourceConfig.dbms.equalsIgnoreCase("informix")){
            	strDBOperateClassName = "orbit.base.db.InformixDB";
            }     
            //SqlServer数据库
            else if(dataSourceConfig.dbms.equalsIgnoreCase("sqlserver")){
            	strDBOperateClassName = "orbit.base.db.SqlServerDB";
            }     
            //MYSQL数据库
            else if(dataSourceConfig.dbms.equalsIgnoreCase("mysql")){
            	strDBOperateClassName = "orbit.base.db.MysqlDB";
            }
            //HSQLDB数据库
            else if(dataSourceConfig.dbms.equalsIgnoreCase("hsqldb")){
            	strDBOperateClassName = "orbit.base.db.HsqlDB";
            }            
            //其它数据库
            else{
            	strDBOperateClassName="orbit.base.db.GenericDB";
            } 
        }
        return strDBOperateClassName;
    }

    /**
     * 释放
     */
    public void release(){
        // Each resource is nulled after release, so a second call does nothing, and update, insert
        // and delete then skip their loop because listenerList is null.
        if(listenerThreadPool!=null){
            listenerThreadPool.shutdown();
            listenerThreadPool = null;
        }
        if(listenerList!=null){
            listenerList.clear();
            listenerList = null;
        }
        if(dataSource!=null){
            DBHelper.releaseAll(dataSource);
            dataSource = null;
        }   
        if(listenerLockManager!=null){
            listenerLockManager.release();
            listenerLockManager = null;
        }   
    }

    /**
     * 添加DB监听器
     * @param listener 
     */
    public void addListener(DBListener listener){
        //没有配置监听器线程(listenerThread)时不能添加监听器
        if(listenerList==null){
            // Without listenerThread above zero, init() never created the list, so registration
            // fails with error.db.listenerThread naming this source.
            throw new SysException("error.db.listenerThread",new String[]{dataSourceConfig.name});
        }
        listenerList.add(listener);
    }

    /**
     * 删除DB监听器
     * @param listener
     */
    public void removeListener(DBListener listener){
        listenerList.remove(listener);
    }

    /**
     * Hands one task per registered listener to listenerThreadPool instead of calling listeners
     * directly; a source without listeners or without listener threads does nothing.
     */
    public void update(final String dataSourceName,final Update update, final String sql,final SqlParameter sp) {
        if(listenerList!=null){
            for(int i=0; i<listenerList.size(); i++){
                // The listener and the parameters are final so the anonymous Runnable can capture
                // them.
                final DBListener listener = (DBListener)listenerList.get(i);
                try{
                    listenerThreadPool.run(new Runnable(){
                        public void run(){
                            // The lock name joins the upper-cased table name and the listener's
                            // hash code, so table orders with hash 12345 gives ORDERS_12345, and
                            // tasks for the same table and listener ask for the same exclusive
                            // lock.
                            String strLockName = update.getTable().getName().toUpperCase()+"_"+listener.hashCode();
                            Lock lock = listenerLockManager.lock(strLockName,Lock.EXCLUSIVE); 
                            try{
                                listener.update(dataSourceName,update,sql,sp);
                            }finally{
                                //监听器出错时也释放锁
                                lock.release();
                            }
                        }
                    });
                }catch(Throwable e){
                	// Catches whatever listenerThreadPool.run throws, logs it with the source name
                	// and moves on, so one failed hand-off does not skip the remaining listeners.
                	logger.error("[DS  ]数据源[{}]侦听器["+listener+"]执行错误",dataSourceConfig.name,e);
                }
            }
        }
    }

    /**
     * Same fan-out as update(), with the lock keyed by the insert's target table.
     */
    public void insert(final String dataSourceName,final Insert insert, final String sql,final SqlParameter sp) {
        if(listenerList!=null){
            for(int i=0; i<listenerList.size(); i++){
                final DBListener listener = (DBListener)listenerList.get(i);
                try{
                    listenerThreadPool.run(new Runnable(){
                        public void run(){
                            String strLockName = insert.getTable().getName().toUpperCase()+"_"+listener.hashCode();
                            Lock lock = listenerLockManager.lock(strLockName,Lock.EXCLUSIVE); 
                            try{
                                listener.insert(dataSourceName,insert, sql,sp);
                            }finally{
                                //监听器出错时也释放锁
                                lock.release();
                            }
                        }
                    });
                }catch(Throwable e){
                	logger.error("[DS  ]数据源[{}]侦听器["+listener+"]执行错误",dataSourceConfig.name,e);
                }
            }
        }
    }

    /**
     * Same fan-out as update(), with the lock keyed by the delete's target table.
     */
    public void delete(final String dataSourceName,final Delete delete, final String sql,final SqlParameter sp) {
        if(listenerList!=null){
            for(int i=0; i<listenerList.size(); i++){
                final DBListener listener = (DBListener)listenerList.get(i);
                try{
                    listenerThreadPool.run(new Runnable(){
                        public void run(){
                            String strLockName = delete.getTable().getName().toUpperCase()+"_"+listener.hashCode();
                            Lock lock = listenerLockManager.lock(strLockName,Lock.EXCLUSIVE);  
                            try{
                                listener.delete(dataSourceName,delete, sql,sp);
                            }finally{
                                //监听器出错时也释放锁
                                lock.release();
                            }
                        }
                    });
                }catch(Throwable e){
                	logger.error("[DS  ]数据源[{}]侦听器["+listener+"]执行错误",dataSourceConfig.name,e);
                }
            }
        }
    }

    /**
     * 获取名称
     * @return
     */
    public String getName(){
        return getDataSourceConfig().name;
    }

    /**
     * 获取DataSource
     * @return
     */
    public DataSource getDataSource(){
        return dataSource;
    }

    /**
     * 获取数据源
     * @return
     */
    public DataSourceConfig getDataSourceConfig(){
        return dataSourceConfig;
    }

    /**
     * 获取监听器列表
     * @return
     */
    public List getListenerList(){
        // Returns the list field itself, which is null when listenerThread was not positive or
        // after release().
        return listenerList;
    }
}
