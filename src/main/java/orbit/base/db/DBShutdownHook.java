package orbit.base.db;

/**
 * 数据库的shut down处理（主要进行释放数据库连接的操作）
 * <p>
 */
public class DBShutdownHook implements Runnable
{
	/** 是否已经进行了设置 */
	public static boolean setup = false;

	/**
	 * Closes every registered DB across all threads, only logging close failures; the setup flag
	 * is not read here.
	 */
	public void run()
	{
		// 释放所有数据库连接
		DBHelper.releaseAll();
	}
}
