package orbit.base.db;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;

import orbit.base.exception.SysException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 客户应用通过<em>DB</em>对象来获得数据库的连接，并实现数据库的操作。 <br>
 * 一般通过<em>DBHelper.getXxx()</em>方法来获得一个<em>DB</em>对象，利用该对象来完成客户要进行的操作。 <br>
 * 具体数据库的操作由各数据库对应的子类实现
 * 
 * @see DBHelper
 * 
 */
public abstract class DB
{
	/** log */
	final Logger logger = LoggerFactory.getLogger(getClass());

	/** 默认的通用数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_GENERIC =
		"orbit.base.db.GenericDB";

	/** oracle数据库默认的用于数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_ORACLE =
		"orbit.base.db.OracleDB";

	/** DB2数据库默认的用于数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_DB2 =
		"orbit.base.db.DB2DB";

	/** Informix数据库默认的用于数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_INFORMIX =
		"orbit.base.db.InformixDB";

	/** sqlserver数据库默认的用于数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_SQLSERVER =
		"orbit.base.db.SqlServerDB";

	/** mysql数据库默认的用于数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_MYSQL =
		"orbit.base.db.MysqlDB";

	/** hsqldb数据库默认的用于数据库操作的操作类名 */
	public static final String DEFAULT_DBOPERATECALSS_HSQLDB =
		"orbit.base.db.HsqlDB";

	/** 默认自动提交 */
	public static final boolean AUTO_COMMIT = true;

	/** 默认的编码 */
	public static final String DEFAULT_ENCODING = "GBK";

	/** 数据源 */
	private DS ds = null;

	/** 解析sql语句 */
	private CCJSqlParserManager parserManager = new CCJSqlParserManager();

	/** 待发布的数据库事件 */
	private List eventList = new ArrayList();

	/** 设置为调试模式 */
	private boolean debug = true;

	/** 是否自动提交 */
	private boolean autoCommit = AUTO_COMMIT;

	/** 数据库连接 */
	private Connection connection = null;

	/** 编码 */
	private String encoding = null;

	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public String getEncoding()
	{
		// A null or empty encoding falls back to GBK, so callers never receive an empty value.
		return (encoding == null || encoding.equals("") ? DEFAULT_ENCODING
			: encoding);
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public DS getDS()
	{
		return ds;
	}

	public void setDS(DS ds)
	{
		this.ds = ds;
		// ds and its data source config must be non-null; the encoding is taken from that config
		// each time a DS is assigned.
		this.setEncoding(ds.getDataSourceConfig().encoding);
	}

	public DataSource getDataSource()
	{
		return getDS().getDataSource();
	}

	/**
	 * 关闭数据库连接
	 */
	public void close()
	{
		try
		{
			if (connection != null && (!connection.isClosed()))
			{
				// 关闭数据库连接
				connection.close();

				// 输出调试信息
				if (this.debug)
				{
					logger.debug(new StringBuffer("[DB  ][").append(
						this.hashCode()).append("]").append("释放数据库连接")
						.toString());
				}
			}
		}
		catch (Exception e)
		{
			throw new SysException("error.db.close", e);
		}

		// Only reached when close succeeded; if close throws, the field still holds the old
		// connection.
		this.connection = null;
	}

	/**
	 * 关闭数据库连接，安静的关闭，出错时只记录日志
	 */
	public void closeQuiet()
	{
		try
		{
			if (connection != null && (!connection.isClosed()))
			{
				// 关闭数据库连接
				connection.close();

				// 输出调试信息
				if (this.debug)
				{
					logger.debug(new StringBuffer("[DB  ][").append(
						this.hashCode()).append("]").append("释放数据库连接(安静)")
						.toString());
				}
			}
		}
		catch (Exception e)
		{
			logger.error(new StringBuffer("[DB  ][").append(this.hashCode())
				.append("]").append("释放数据库连接(安静)时发生错误").toString(), e);
		}

		// connection要设置为空
		this.connection = null;
	}

	/**
	 * 提交事务
	 */
	public void commit()
	{
		// Pending events are published after the commit, and also when no open connection exists,
		// because pubEvent runs outside the connection check. A listener exception is reported as
		// error.db.commit after the database commit has already happened.
		try
		{
			if (connection != null && (!connection.isClosed()))
			{
				// 进行提交
				connection.commit();
			}

			// 输出调试信息
			if (this.debug)
			{
				logger.debug(new StringBuffer("[DB  ][").append(this.hashCode())
					.append("]").append("提交事务").toString());
			}

			// 发布事件
			this.pubEvent();
		}
		catch (Exception e)
		{
			throw new SysException("error.db.commit", e);
		}
	}

	/**
	 * 回滚事务
	 */
	public void rollback()
	{
		try
		{
			// Queued events are discarded only when a live connection is rolled back; with no open
			// connection they stay queued for the next commit.
			if (connection != null && (!connection.isClosed()))
			{
				// 数据库回滚
				connection.rollback();
				// 回滚的语句不再发布事件
				this.eventList.clear();

				// 输出调试信息
				if (this.debug)
				{
					logger.debug(new StringBuffer("[DB  ][").append(
						this.hashCode()).append("]").append("回滚事务").toString());
				}
			}
		}
		catch (Exception e)
		{
			throw new SysException("error.db.rollback", e);
		}
	}

	/**
	 * 设置数据库操作自动提交
	 * 
	 * @param autoCommit
	 *            是否自动提交
	 */
	public void setAutoCommit(boolean autoCommit)
	{
		// 设置提交标志
		this.autoCommit = autoCommit;

		// 设置自动提交
		this.setAutoCommit(connection, autoCommit);
	}

	/**
	 * 设置数据库操作自动提交
	 * 
	 * @param conn
	 *            数据库连接对象
	 * @param autoCommit
	 *            是否自动提交
	 */
	public void setAutoCommit(Connection conn, boolean autoCommit)
	{
		try
		{
			// 若数据库连接为空或已经被关闭，则返回
			if (conn == null || conn.isClosed())
			{
				// A missing or closed connection is not an error here; the mode stored by
				// setAutoCommit(boolean) is applied when getConnection opens the next connection.
				return;
			}

			// 若设定的数据库连接的自动提交设定有变，则执行设定过程
			if (conn.getAutoCommit() ^ autoCommit)
			{
				// 设置数据库连接的自动提交属性
				conn.setAutoCommit(autoCommit);

				// 输出调试信息
				if (this.debug)
				{
					logger.debug(new StringBuffer("[DB  ][").append(
						this.hashCode()).append("]").append(
						"设置数据库操作自动提交为[{}]").toString(), String
						.valueOf(autoCommit));
				}
			}
		}
		catch (Exception e)
		{
			throw new SysException("error.db.setCommit", e);
		}
	}

	/**
	 * 获取是否自动提交setting
	 * 
	 * @return 自动提交值
	 */
	public boolean isAutoCommit()
	{
		return autoCommit;
	}

	/**
	 * 执行update,insert,delete等操作
	 * 
	 * @param sql
	 *            sql语句
	 * @return 记录影响数
	 */
	public int execute(String sql)
	{
		return execute(sql, null);
	}

	/**
	 * 执行select
	 * 
	 * @param sql
	 *            sql语句
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQuery(String sql)
	{
		return executeQuery(sql, 1);
	}

	/**
	 * 执行select
	 * 
	 * @param sql
	 *            sql语句
	 * @param beginRow
	 *            起始行
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQuery(String sql, int beginRow)
	{
		// rowNum -1 means all rows from beginRow and also skips the total row count query.
		return executeQuery(sql, beginRow, -1);
	}

	/**
	 * 执行select（beginRow从1开始，rowNum==-1是全部）
	 * 
	 * @param sql
	 *            sql语句
	 * @param beginRow
	 *            起始行
	 * @param rowNum
	 *            从起始行开始要获取的数据行数（-1为要求获取所有）
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQuery(String sql, int beginRow, int rowNum)
	{
		return executeQuery(sql, null, beginRow, rowNum);
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sql
	 *            执行的sql
	 * @param parameter
	 *            查询参数集合
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQuery(String sql, SqlParameter parameter)
	{
		return executeQuery(sql, parameter, 1);
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sql
	 *            执行sql
	 * @param parameter
	 *            查询参数集合
	 * @param beginRow
	 *            起始行
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQuery(String sql, SqlParameter parameter,
		int beginRow)
	{
		return executeQuery(sql, parameter, beginRow, -1);
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sql
	 *            执行的sql
	 * @param parameter
	 *            查询参数集合
	 * @param beginRow
	 *            起始行
	 * @param rowNum
	 *            从起始行开始要获取的数据行数（-1为要求获取所有）
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQuery(String sql, SqlParameter parameter,
		int beginRow, int rowNum)
	{
		// 指定了获取行数时才计算总行数
		boolean bGetRecordCount = false;

		// Any non-negative rowNum, including 0, triggers the extra count query; only negative
		// values skip it.
		if (rowNum >= 0)
		{
			bGetRecordCount = true;
		}

		return executeQuery(sql, parameter, beginRow, rowNum, bGetRecordCount);
	}

	/**
	 * 执行查询语句 <br>
	 * 根据页数和页面行数来确定需要执行的查询范围
	 * 
	 * @param sql
	 *            执行的sql
	 * @param page
	 *            页数（页面数从1开始，小于1则从1开始）
	 * @param linage
	 *            页面行数
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQueryByPage(String sql, int page, int linage)
	{
		return executeQueryByPage(sql, null, page, linage);
	}

	/**
	 * 执行查询语句 <br>
	 * 根据页数和页面行数来确定需要执行的查询范围
	 * 
	 * @param sql
	 *            执行的sql
	 * @param parameter
	 *            查询参数集合
	 * @param page
	 *            页数（页面数从1开始，小于1则从1开始）
	 * @param linage
	 *            页面行数
	 * @return 执行后的查询集合
	 */
	public RecordSet executeQueryByPage(String sql, SqlParameter parameter,
		int page, int linage)
	{
		// Example: page 3 with linage 20 starts at row 41. Page 0 or below gives a start under 1,
		// which is clamped to row 1. linage is passed on as rowNum, so a negative linage fetches
		// all rows.
		int iBeginRow = (page - 1) * linage + 1;

		if (iBeginRow < 1)
		{
			iBeginRow = 1;
		}

		return executeQuery(sql, parameter, iBeginRow, linage);
	}

	/**
	 * 按当前的自动提交设置获得数据库连接
	 * 
	 * @return 数据库连接对象
	 */
	public Connection getConnection()
	{
		return getConnection(autoCommit);
	}

	/**
	 * 获得数据库连接，并设置数据库连接为isAutoCommit
	 * 
	 * @param isAutoCommit
	 *            是否自动提交事务
	 * @return 数据库连接对象
	 */
	public Connection getConnection(boolean isAutoCommit)
	{
		try
		{
			// 若数据库连接为空或已经被关闭，则创建新的连接
			if (connection == null || connection.isClosed())
			{
				// A new connection is opened only when none is open; later calls reuse it and only
				// adjust its auto-commit mode. The requested mode is not stored in autoCommit, so
				// isAutoCommit() can differ from the connection afterwards.
				connection = createConnection(isAutoCommit);
			}
			// 否则在同一个连接中设置其执行过程是否需要提交的属性
			else
			{
				this.setAutoCommit(connection, isAutoCommit);
			}
		}
		catch (Exception e)
		{
			throw new SysException("error.db.connect", e);
		}

		return connection;
	}

	/**
	 * 获得查询记录数
	 * 
	 * @param sql
	 *            原始的sql执行语句
	 * @param parameter
	 *            查询参数集合
	 * 
	 * @return 总行数
	 */
	public int getRecordCount(String sql, SqlParameter parameter)
	{
		// Wraps the query as a subquery, e.g. SELECT a FROM t becomes SELECT COUNT(*) FROM (SELECT
		// a FROM t); the same parameters still bind because the placeholder order does not change.
		String strSqlCount =
			new StringBuffer("SELECT COUNT(*) FROM (").append(sql).append(")")
				.toString();

		int iRowNum = 0;
		// Reads column 1 of row 1 with 0 as the default; any failure is rethrown with both the
		// original and the count SQL.
		try
		{
			// 执行查询
			RecordSet rs = executeQuery(strSqlCount, parameter);

			// 返回计数值
			iRowNum = rs.getRow(1).getInt(1, 0);
		}
		catch (Exception e)
		{
			throw new SysException("error.db.getRecordCount", new String[] {
				sql, strSqlCount }, e);
		}

		return iRowNum;
	}

	/**
	 * 向简单查询中添加参数 <br>
	 * 
	 * @param preStmt
	 *            查询语句
	 * @param parameter
	 *            查询参数集合
	 */
	public void setParameter(PreparedStatement preStmt, SqlParameter parameter)
	{
		// Null or empty parameters leave the statement untouched.
		if (parameter == null || parameter.size() == 0)
		{
			return;
		}

		try
		{
			// 查询参数循环
			for (int ii = 0; ii < parameter.size(); ii++)
			{
				// 取得数据值
				Object objPara = parameter.getValue(ii);
				// 取得数据类型
				int iType = parameter.getType(ii);

				// 参数为null时按类型设置null，否则按类型设置值
				if (objPara == null)
				{
					// JDBC parameter indexes start at 1, hence ii + 1; null values use setNull
					// with the declared type so the driver still gets an SQL type.
					preStmt.setNull(ii + 1, iType);
				}
				else
				{
					preStmt.setObject(ii + 1, objPara, iType);
				}

				// 输出调试信息
				if (this.isDebug())
				{
					logger.debug(new StringBuffer("[DB  ][").append(
						this.hashCode()).append("]").append(
						"设置数据[{}][{}]").toString(), String.valueOf(ii),
						objPara);
				}
			}
		}
		catch (Exception e)
		{
			throw new SysException("error.db.preData", e);
		}
	}

	/**
	 * 获得查询记录数
	 * 
	 * @param sql
	 *            原始的sql执行语句
	 * @return 总行数
	 */
	public int getRecordCount(String sql)
	{
		return getRecordCount(sql, null);
	}

	/**
	 * 创建数据库连接
	 * 
	 * @param autoCommit
	 *            是否自动提交
	 * @return 数据库连接对象
	 */
	public abstract Connection createConnection(boolean autoCommit);

	/**
	 * 执行查询操作
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @param parameter
	 *            查询参数集合
	 * @param beginRow
	 *            起始行（从1开始）
	 * @param rowNum
	 *            从起始行开始要获取的数据行数（-1为要求获取所有）
	 * @param getRecordCount
	 *            是否执行行数的计算
	 * @return 执行后的查询结果集合
	 */
	public RecordSet executeQuery(String sql, SqlParameter parameter,
		int beginRow, int rowNum, boolean getRecordCount)
	{
		return executeQueryImpl(sql, parameter, beginRow, rowNum, getRecordCount);
	}

	/**
	 * 执行查询操作
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @param parameter
	 *            查询参数集合
	 * @param beginRow
	 *            起始行（从1开始）
	 * @param rowNum
	 *            从起始行开始要获取的数据行数（-1为要求获取所有）
	 * @param getRecordCount
	 *            是否执行行数的计算
	 * @return 执行后的查询结果集合
	 */
	public abstract RecordSet executeQueryImpl(String sql,
		SqlParameter parameter, int beginRow, int rowNum,
		boolean getRecordCount);

	/**
	 * 执行update,insert,delete操作
	 * 
	 * @param sql
	 *            sql语句
	 * @param parameter
	 *            sql语句参数集合
	 * @return 语句影响行数
	 */
	public int execute(String sql, SqlParameter parameter)
	{
		// 增加listener的处理
		SqlParameter sp = null;
		// The copy is made before executeImpl runs, and that copy, not the passed object, is what
		// the event carries.
		if (parameter != null)
		{
			sp = parameter.copy();
		}

		// 进行操作
		int iResult = executeImpl(sql, parameter);

		// 有记录受影响且存在监听器时，记录数据库事件
		if (iResult > 0 && getDS().getListenerList() != null)
		{
			// 解析sql语句
			try
			{
				// Events are queued only when at least one row changed and the listener list is
				// non-null. A parse failure is logged and the event dropped, while the row count
				// is still returned.
				Statement statement =
					this.parserManager.parse(new StringReader(sql));
				eventList.add(new DBEvent(getDS().getName(), statement, sql, sp));
			}
			catch (Throwable e)
			{
				logger.error(new StringBuffer("[DB  ][").append(this.hashCode())
					.append("]").append(this.hashCode()).append("sql解析出错[{}]")
					.toString(), sql, e);
			}

			// 在非事务操作下，直接发布事件
			if (this.isAutoCommit())
			{
				// With auto-commit, events go out at once. Otherwise they wait for commit() or are
				// cleared by rollback().
				this.pubEvent();
			}
		}

		return iResult;
	}

	/**
	 * 发布事件
	 */
	private synchronized void pubEvent()
	{
		// 发布事件
		for (int i = 0; i < this.eventList.size(); i++)
		{
			// 获取
			DBEvent event = (DBEvent) this.eventList.get(i);
			// 输出调试信息
			logger.debug(new StringBuffer("[DB  ][").append(this.hashCode())
				.append("]").append("数据库事件[{}][{}]").toString(), event
				.getDataSourceName(), event.getSql());

			// Events run in insertion order. The list is cleared only after every listener
			// returns, so an exception leaves all events queued, including ones already delivered,
			// for the next publish.
			event.runListener(this.getDS());
		}

		// 已发布的事件不再重复发布
		this.eventList.clear();
	}

	/**
	 * 执行update,insert,delete操作
	 * 
	 * @param sql
	 *            sql语句
	 * @param parameter
	 *            sql语句参数集合
	 * @return 语句影响行数
	 */
	public abstract int executeImpl(String sql, SqlParameter parameter);

	/**
	 * 专用数据类型转化
	 * 
	 * @param parameter
	 *            参数列表
	 * @return 转化后的参数列表
	 */
	public abstract SqlParameter convertSqlParameter(SqlParameter parameter);

	/**
	 * 专用数据类型转化
	 * 
	 * @param data
	 *            数据
	 * @return 转化后的参数数据
	 */
	public abstract Object convertData(Object data);
}
