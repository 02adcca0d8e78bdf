package orbit.base.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.sql.DataSource;

import orbit.base.collections.Table;
import orbit.base.util.ObjectUtil;

/**
 * 对于DB对象进行管理和获取的工具类 <br>
 * 一般客户都使用这些方法来获得对象，而不是自己new。 <br>
 * 需要说明的是，利用getThreadDBInstance(String dsName)
 * 获得的DB对象后，该对象被本方法中登记到当前线程下。 <br>
 * 因此，如果调用者在一个线程中使用这种方法来取得DB的话，则该DB会一直被复用。 <br>
 * 演示如下： <br>
 * <br>
 * DB userDb = DBHelper.getThreadDBInstance("user");
 * userDb.executeQuery("select * ...."); <br>
 * <br>
 * 调用完这些后，数据库连接仍然被复用，而不是关闭。下次再次用该方法来获得相同数据源的DB时，仍然是上次获得的DB。 <br>
 * 线程下的DB通过releaseThreadDB()等方法释放
 * <p>
 * 
 * @see DB
 */
public class DBHelper
{
	/** 字符串标志"true" */
	private static final String TRUE = "true";

	/** 字符串标志"false" */
	private static final String FALSE = "false";

	/** 注册表（线程id、数据源、是否线程共享、DB对象） */
	private static Table dbRegTable = new Table(4);

	/**
	 * 创建一个DB对象存放指定数据源。
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @param isAutoCommit
	 *            是否自动提交事务
	 * @return 针对某个数据源的DB对象
	 */
	private static DB createDBInstance(String dsName, boolean isAutoCommit)
	{
		DS ds = DataSourceManager.getDS(dsName);
		return createDBInstance(ds, isAutoCommit);
	}

	/**
	 * 创建一个DB对象存放指定<code>DS</code>。
	 * 
	 * @param ds
	 *            数据源
	 * @param isAutoCommit
	 *            是否自动提交事务
	 * @return 针对某个数据源的DB对象
	 */
	private static DB createDBInstance(DS ds, boolean isAutoCommit)
	{
		DB db = null;

		// 创建DB操作类
		String strOperateClassName = ds.getDBOperateClassName();
		// The DB subclass is built from the class name held by the DS, then given the DS and the
		// commit mode.
		db = (DB) ObjectUtil.invokeConstructor(strOperateClassName);

		// 设置ds
		db.setDS(ds);
		// 设置自动提交
		db.setAutoCommit(isAutoCommit);

		return db;
	}

	/**
	 * 对DB进行登注册,登记的要点： <br>
	 * 1. 线程id <br>
	 * 2. 当前数据源 <br>
	 * 3. 是否线程共享 <br>
	 * 4. 对应的DB对象
	 * 
	 * @param db
	 *            db操作对象
	 * @param isThreadDB
	 *            是否是线程数据库
	 */
	private static void regDB(DB db, String isThreadDB)
	{
		if (db == null)
		{
			return;
		}

		// Registry keys hold the thread id as a String, so every lookup must also pass
		// String.valueOf(id), not a Long.
		String strThreadId = String.valueOf(Thread.currentThread().getId());

		// Column order is thread id, DataSource, shared flag, DB. The lookups below rely on this
		// order and pass null for the columns they do not filter on.
		dbRegTable.insert(new Object[] {
			strThreadId, db.getDataSource(), isThreadDB, db });
	}

	// 以下是数据库监听器行为

	/**
	 * 增加默认数据库的监听器
	 * 
	 * @param listener
	 *            数据库监听器
	 */
	public static void addListener(DBListener listener)
	{
		DataSourceManager.getDS().addListener(listener);
	}

	/**
	 * 增加指定数据库监听器
	 * 
	 * @param dataSourceName
	 *            数据源名称
	 * @param listener
	 *            数据库监听器
	 */
	public static void addListener(String dataSourceName, DBListener listener)
	{
		DataSourceManager.getDS(dataSourceName).addListener(listener);
	}

	// 以下是获取当前数据库操作对象的方法:获取新的DB

	/**
	 * 获得指定数据源的新DB对象实例，并登记到当前线程下
	 * 
	 * @param ds
	 *            数据源
	 * @param isAutoCommit
	 *            是否自动提交
	 * 
	 * @return 一个新的DB的实例
	 */
	public static DB getDBInstance(DS ds, boolean isAutoCommit)
	{
		// 创建一个DB实例
		DB db = createDBInstance(ds, isAutoCommit);

		// 进行登记（非线程共享）
		regDB(db, FALSE);

		// Each call registers a new unshared row. db.close() does not remove it; it stays in the
		// registry until releaseDB or a release method that covers unshared rows.
		return db;
	}

	/**
	 * 获取指定数据源的新DB实例对象
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @param isAutoCommit
	 *            是否自动提交
	 * @return 一个新的特定数据源的数据库对象
	 */
	public static DB getDBInstance(String dsName, boolean isAutoCommit)
	{
		return getDBInstance(DataSourceManager.getDS(dsName), isAutoCommit);
	}

	/**
	 * 获得一个新的DB对象实例<br>
	 * 
	 * 注意!<br>
	 * 每次都创建一个新的DB，需要显式释放（即执行close动作）
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @return 数据库对象
	 */
	public static DB getDBInstance(String dsName)
	{
		return getDBInstance(dsName, DB.AUTO_COMMIT);
	}

	/**
	 * 获得一个新的DB对象实例<br>
	 * 
	 * 注意!<br>
	 * 每次都创建一个新的DB，需要显式释放（即执行close动作）
	 * 
	 * @param isAutoCommit
	 *            是否自动提交
	 * @return 数据库对象
	 */
	public static DB getDBInstance(boolean isAutoCommit)
	{
		return getDBInstance((String) null, isAutoCommit);
	}

	/**
	 * 获得一个新的DB对象实例
	 * 
	 * 注意!<br>
	 * 每次都创建一个新的DB，需要显式释放（即执行close动作）
	 * 
	 * @return 数据库对象
	 */
	public static DB getDBInstance()
	{
		return getDBInstance((String) null);
	}

	// 获取保留数据源的新DB

	/**
	 * 获得保留数据源的新DB对象实例，并登记到当前线程下
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @param isAutoCommit
	 *            是否自动提交
	 * @return 一个新的DB的实例
	 */
	public static DB getReservedDBInstance(String dsName, boolean isAutoCommit)
	{
		return getDBInstance(DataSourceManager.getReservedDS(dsName),
			isAutoCommit);
	}

	/**
	 * 获得保留数据源的新DB对象实例
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @return 数据库对象
	 */
	public static DB getReservedDBInstance(String dsName)
	{
		return getReservedDBInstance(dsName, DB.AUTO_COMMIT);
	}

	/**
	 * 获得默认保留数据源的新DB对象实例
	 * 
	 * @param isAutoCommit
	 *            是否自动提交
	 * @return 数据库对象
	 */
	public static DB getReservedDBInstance(boolean isAutoCommit)
	{
		return getReservedDBInstance(null, isAutoCommit);
	}

	/**
	 * 获得默认保留数据源的新DB对象实例
	 *
	 * @return 数据库对象
	 */
	public static DB getReservedDBInstance()
	{
		return getReservedDBInstance((String) null);
	}

	// 从本线程下获取DB,若已存在，则取出其中的第一个

	/**
	 * 获得DB对象,若当前线程下已经存在,则取其中一个 <br>
	 * 
	 * 常用在频繁数据库操作时减少new DB <br>
	 * 需要说明的是，使用该获取机制后，自己不需要手动执行close()方法， <br>
	 * 即由程序进行管理.另外数据库的事务不管.
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @param isAutoCommit
	 *            是否自动提交
	 * @return 数据库对象
	 */
	public static DB getThreadDBInstance(String dsName, boolean isAutoCommit)
	{
		DS ds = DataSourceManager.getDS(dsName);

		DataSource dataSource = ds.getDataSource();
		// Returns null instead of a DB when the data source has no DataSource, so callers must
		// check the result.
		if (dataSource == null)
		{
			return null;
		}
		String strThreadId = String.valueOf(Thread.currentThread().getId());

		// 取一个
		Object[] aobjRow =
			dbRegTable.selectFirstOne(new Object[] { strThreadId, dataSource,
				TRUE, null });

		DB db = null;
		// Only rows marked TRUE for this thread and DataSource are reused; DBs from getDBInstance
		// are never handed out here.
		if (aobjRow == null)
		{
			// 创建
			db = createDBInstance(dsName, isAutoCommit);

			// 进行登记（线程共享)
			regDB(db, TRUE);
		}
		else
		{
			db = (DB) aobjRow[3];
			// A request for manual commit switches the shared DB over, but a request for
			// auto-commit leaves an existing manual-commit DB unchanged.
			if ((!isAutoCommit) && db.isAutoCommit())
			{
				// 同一线程下的DB是共享的，因此这里要显式去设置
				db.setAutoCommit(isAutoCommit);
			}
		}

		return db;
	}

	/**
	 * 获得特定dsName的DB对象,若当前线程下已经存在,则取其中一个 <br>
	 * 
	 * 常用在频繁数据库操作时减少new DB <br>
	 * 需要说明的是，使用该获取机制后，自己不需要手动执行close()方法， <br>
	 * 即由程序进行管理..另外数据库的事务不管.
	 * 
	 * @param dsName
	 *            数据源逻辑名称
	 * @return 数据库对象
	 */
	public static DB getThreadDBInstance(String dsName)
	{
		return getThreadDBInstance(dsName, DB.AUTO_COMMIT);
	}

	/**
	 * 获得默认DB对象,若当前线程下已经存在,则取其中一个 <br>
	 * 
	 * 常用在频繁数据库操作时减少new DB <br>
	 * 需要说明的是，使用该获取机制后，自己不需要手动执行close()方法， <br>
	 * 即由程序进行管理..另外数据库的事务不管.
	 * 
	 * @param isAutoCommit
	 *            是否自动提交
	 * @return 数据库对象
	 */
	public static DB getThreadDBInstance(boolean isAutoCommit)
	{
		return getThreadDBInstance(null, isAutoCommit);
	}

	/**
	 * 获得默认DB对象,若当前线程下已经存在,则取其中一个 <br>
	 * 
	 * 常用在频繁数据库操作时减少new DB <br>
	 * 需要说明的是，使用该获取机制后，自己不需要手动执行close()方法， <br>
	 * 即由程序进行管理..另外数据库的事务不管.
	 * 
	 * @return 数据库对象
	 */
	public static DB getThreadDBInstance()
	{
		return getThreadDBInstance((String) null);
	}

	/**
	 * 从注册表里释放指定的DB对象
	 * 
	 * @param rowIdList
	 *            注册记录id的集合
	 */
	private static void release(Collection rowIdList)
	{
		// 释放所有的DB，复制rowId集合，避免在遍历时删除注册表中的键
		for (Iterator i = new ArrayList(rowIdList).iterator(); i.hasNext();)
		{
			String strRowId = (String) i.next();
			// 得到当前数据源的相对应的DB
			Object[] aobjRow = dbRegTable.selectbyRowId(strRowId);

			if (aobjRow != null)
			{
				// 通知DB关闭
				DB db = (DB) aobjRow[3];
				// closeQuiet lets one failing close not stop the remaining DBs; the row is deleted
				// even when it was no longer found.
				db.closeQuiet();
			}

			dbRegTable.deletebyRowId(strRowId);
		}
	}

	/**
	 * 释放本系统所有DB对象
	 */
	public static void releaseAll()
	{
		// Closes every registered DB of every thread, including ones other threads may still be
		// using.
		release(dbRegTable.selectRowId(new Object[] { null, null, null, null }));
	}

	/**
	 * 释放本系统所有dataSource的DB对象
	 */
	public static void releaseAll(DataSource ds)
	{
		if (ds == null)
		{
			// A null DataSource stands for the DataSource of the DS returned by
			// DataSourceManager.getDS().
			ds = DataSourceManager.getDS().getDataSource();
		}

		release(dbRegTable.selectRowId(new Object[] { null, ds, null, null }));
	}

	/**
	 * 释放线程下所有DB对象
	 * 
	 * @param threadId
	 *            线程id
	 */
	public static void releaseAll(long threadId)
	{
		String strThreadId = String.valueOf(threadId);
		release(dbRegTable
			.selectRowId(new Object[] { strThreadId, null, null, null }));
	}

	/**
	 * 释放当前线程所有DB对象
	 */
	public static void releaseThreadAll()
	{
		long threadId = Thread.currentThread().getId();
		releaseAll(threadId);
	}

	/**
	 * 释放当前线程指定的数据源的DB对象
	 */
	public static void releaseThreadAll(DataSource ds)
	{
		if (ds == null)
		{
			ds = DataSourceManager.getDS().getDataSource();
		}

		String strThreadId = String.valueOf(Thread.currentThread().getId());
		release(dbRegTable.selectRowId(new Object[] { strThreadId, ds, null,
			null }));
	}

	/**
	 * 根据db实例对象来释放登记的DB对象
	 * 
	 * @param db
	 *            DB对象
	 */
	public static void releaseDB(DB db)
	{
		if (db == null)
		{
			return;
		}

		// Matches by the DB object alone, so its rows are removed whatever the thread or shared
		// flag.
		release(dbRegTable.selectRowId(new Object[] { null, null, null, db }));
	}

	/**
	 * 释放线程下登记的线程共享DB对象 <br>
	 * 
	 * @param threadId
	 *            线程id
	 * @param ds
	 *            数据源
	 */
	public static void releaseThreadDB(long threadId, DataSource ds)
	{
		if (ds == null)
		{
			ds = DataSourceManager.getDS().getDataSource();
		}

		// Only shared (TRUE) rows are released; DBs from getDBInstance in this thread stay
		// registered and open.
		release(dbRegTable.selectRowId(new Object[] {
			String.valueOf(threadId), ds, TRUE, null }));
	}

	/**
	 * 释放当前线程下登记的线程共享DB对象
	 * 
	 * @param ds
	 *            数据源
	 */
	public static void releaseThreadDB(DataSource ds)
	{
		long threadId = Thread.currentThread().getId();
		releaseThreadDB(threadId, ds);
	}

	/**
	 * 释放当前线程下登记的线程共享DB对象
	 */
	public static void releaseThreadDB()
	{
		releaseThreadDB(null);
	}
}
