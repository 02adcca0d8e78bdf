/*
 * Supplies the generic JDBC work of a DB subclass. createConnection() takes a connection from
 * getDataSource(), and executeImpl() and executeQueryImpl() each prepare a statement on
 * getConnection(), bind an optional SqlParameter, run it and close what they opened. In
 * auto-commit mode they also call close() after each statement, and with auto-commit off they
 * leave the connection for later statements. Parameters pass through unchanged, and convertData()
 * rewrites only Oracle TIMESTAMP values, by calling their timestampValue method reflectively.
 */
package orbit.base.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import orbit.base.exception.BaseException;
import orbit.base.exception.SysException;
import orbit.base.util.ObjectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericDB extends DB {
	/**
	 * LOG
	 */
	final Logger logger = LoggerFactory.getLogger(this.getClass());
	
    public GenericDB() {
    }
    /**
     * 创建连接
     * @param autoCommit
     * @return
     */
    public Connection createConnection(boolean autoCommit){
        Connection conn=null;
        try
        {
        	//获取数据源,通过DB管理器管理连接池
            conn = getDataSource().getConnection();
            // New JDBC connections start with auto-commit on, so only the false case needs a call.
            if(!autoCommit){
                setAutoCommit(conn,autoCommit);
            }
            if(isDebug()){
            	logger.debug("[DB  ]["+hashCode()+"]获取数据库连接"+"["+autoCommit+"]");
            }
            return conn;
        }catch(Exception e)
        {
        	//连接已取得时归还连接池
        	try{
        		// If anything after getConnection fails, the connection is closed before
        		// rethrowing, and errors from that close are ignored so the original cause is the
        		// one reported.
        		if(conn!=null) conn.close();
        	}catch(Exception ex){}
        	throw new SysException("error.db.connect",e);
        }      
    }

    
    /**
     * 执行sql
     * @param sql
     * @param parameter
     * @return
     */
    public int executeImpl(String sql,SqlParameter parameter){
        PreparedStatement preStmt=null;
        try
        {
            // The start time is taken before preparing, so the logged duration covers prepare,
            // bind and execute.
            long lStartTime = System.currentTimeMillis(); 
            //预编译SQL
            preStmt = getConnection().prepareStatement(sql);   
            //设置SQL参数
            if(parameter!=null&&parameter.size()>0){
                setParameter(preStmt,parameter);
            }
            //执行sql
            int iRowNum = preStmt.executeUpdate();
            if(isDebug()){
            	logger.debug("[DB  ]["+hashCode()+"]"+"执行操作,用时[{}ms],影响[{}]条数据,SQL[{}]",new Object[]{String.valueOf(System.currentTimeMillis()-lStartTime),String.valueOf(iRowNum),sql});            	
            }
            return iRowNum;
        }catch(BaseException e){
        	// BaseException passes through unchanged; any other exception is wrapped once with the
        	// SQL text under error.db.execute.
        	throw e;
        }       
        catch(Exception e)
        {         
            throw new SysException("error.db.execute",new String[]{sql},e);
        }
        finally
        {
            try
            {
                if(preStmt!= null)
                {
                    preStmt.close();
                    preStmt = null;
                }
                // This runs on success and failure alike; when isAutoCommit() is false the
                // connection is not closed here, so later statements in the same transaction can
                // use it. Cleanup errors are only logged and never replace the result or the
                // original exception.
                if(isAutoCommit()){
                    close();
                }
            }catch(Exception e){
            	logger.warn("[DB  ]["+hashCode()+"]"+"释放资源时出错",e);
            }
        }
    }



	
    /**
     * 执行查询
     * @param sql
     * @param parameter
     * @param beginRow
     * @param rowNum
     * @param getRecordCount
     * @return
     */
    public RecordSet executeQueryImpl(String sql,SqlParameter parameter,int beginRow, int rowNum, boolean getRecordCount){
        PreparedStatement preStmt=null;
        ResultSet rs=null;
        RecordSet result = null;
        try
        {
            long lStartTime = System.currentTimeMillis(); 
            //预编译SQL
            preStmt = getConnection().prepareStatement(sql);   
            //设置SQL参数
            if(parameter!=null&&parameter.size()>0){
                setParameter(preStmt,parameter);
            }
            //执行SQL
            rs = preStmt.executeQuery();
            //处理结果集
            result = new RecordSet(this,rs,beginRow, rowNum,false);
            // RecordSet reads from rs above, before the finally block closes rs; the total row
            // count is queried only when getRecordCount is true.
            result.setEncoding(getEncoding());
            result.setSourceBeginRowNum(beginRow);
            //获取结果总数
            if(getRecordCount)
                result.setSourceTotalRowNum(getRecordCount(sql,parameter));
            if(isDebug()){
            	// With beginRow 11 and 10 rows returned, the logged range is 11-20.
            	logger.debug("[DB  ]["+hashCode()+"]"+"执行查询,用时[{}ms],结果集[{}-{}][{}/{}]行[{}]列,SQL[{}]",new Object[]{String.valueOf((System.currentTimeMillis()-lStartTime)),String.valueOf(result.getSourceBeginRowNum()),String.valueOf(result.getSourceBeginRowNum()+result.getRowCount()-1),String.valueOf(result.getRowCount()),String.valueOf(result.getSourceTotalRowNum()),String.valueOf(result.getColumnCount()),sql});
            }
            return result; 
        }catch(BaseException e){         
        	throw e;
        }        
        catch(Exception e)
        {       
            throw new SysException("error.db.query",new String[]{sql},e);
        }
        finally
        {
            try
            {
                if(rs != null)
                {
                    rs.close();
                    rs = null;
                }
                if(preStmt!= null)
                {
                    preStmt.close();
                    preStmt = null;
                }
                if(isAutoCommit()){
                    close();
                }
            }catch(Exception e){
            	logger.warn("[DB  ]["+hashCode()+"]"+"释放资源时出错",e);
            }
        }
    }

    /**
     * Returns the parameters unchanged.
     */
    public SqlParameter convertSqlParameter(SqlParameter parameter){
        return parameter;
    }
    /**
     * 转换数据，主要用于处理特殊数据库数据的转换，如oracle数据库获取时间型数据oracle.sql.TIMESTAMP
     * @param data
     * @return
     */
    public Object convertData(Object data){

        if(data==null){
            return null;
        }
        // Matching by class name needs no compile-time dependency on the Oracle driver; only that
        // exact class is converted, and any other value is returned as it is.
        String strClassName = data.getClass().getName();
        //ORACLE数据库TIMESTAMP类型
        if(strClassName.equals("oracle.sql.TIMESTAMP"))
        {
            data = ObjectUtil.invokeMethod(data,"timestampValue",new Object[]{});
        }
        return data;
    }
}
