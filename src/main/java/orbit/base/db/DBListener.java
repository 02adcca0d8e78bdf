package orbit.base.db;

import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.update.Update;

/**
 * 数据库监听器，专门用于监听sql语句的执行，解析出表和相关数据的 <br>
 * 
 */
public interface DBListener
{
	/**
	 * 数据库的更新监听
	 * 
	 * @param dataSourceName
	 *            数据源
	 * @param statement
	 *            解析中的语句的封装
	 * @param sql
	 *            sql语句
	 * @param sp
	 *            参数集
	 */
	public void update(String dataSourceName, Update statement, String sql,
		SqlParameter sp);

	/**
	 * 数据库的插入监听
	 * 
	 * @param dataSourceName
	 *            数据源
	 * @param statement
	 *            解析中的语句的封装
	 * @param sql
	 *            sql语句
	 * @param sp
	 *            参数集
	 */
	public void insert(String dataSourceName, Insert statement, String sql,
		SqlParameter sp);

	/**
	 * 数据库的删除监听
	 * 
	 * @param dataSourceName
	 *            数据源
	 * @param statement
	 *            解析中的语句的封装
	 * @param sql
	 *            sql语句
	 * @param sp
	 *            参数集
	 */
	public void delete(String dataSourceName, Delete statement, String sql,
		SqlParameter sp);
}
