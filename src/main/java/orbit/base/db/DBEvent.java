/*
 * Holds one data-changing SQL execution (data source name, parsed statement, raw SQL and its
 * parameters) and replays it to a listener through the callback that matches the parsed statement
 * type. DB queues these after writes that affect rows and runs them on commit, or at once under
 * auto-commit.
 */
package orbit.base.db;

import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

/**
 * 数据库事件
 */
public class DBEvent
{
	/** 数据源 */
	private String dataSourceName = null;

	/** statement对象 */
	private Statement statement = null;

	/** sql语句 */
	private String sql;

	/** sql语句的参数 */
	private SqlParameter sp;

	public DBEvent(String dataSourceName, Statement statement, String sql,
		SqlParameter sp)
	{
		this.dataSourceName = dataSourceName;
		this.statement = statement;
		this.sql = sql;
		this.sp = sp;
	}

	/**
	 * 运行listener
	 * 
	 * @param listener
	 *            数据库相关的监听器
	 */
	public void runListener(DBListener listener)
	{
		// Only Update, Insert and Delete are dispatched; any other statement type, or a null
		// statement, calls nothing.
		if (this.statement instanceof Update)
		{
			listener.update(this.dataSourceName, (Update) this.statement,
				this.sql, this.sp);
		}
		else if (this.statement instanceof Insert)
		{
			listener.insert(this.dataSourceName, (Insert) this.statement,
				this.sql, this.sp);
		}
		else if (this.statement instanceof Delete)
		{
			listener.delete(this.dataSourceName, (Delete) this.statement,
				this.sql, this.sp);
		}
	}

	public String getSql()
	{
		return sql;
	}

	public SqlParameter getSp()
	{
		return sp;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public Statement getStatement()
	{
		return statement;
	}
}
