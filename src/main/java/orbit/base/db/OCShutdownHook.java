/*
 * Closes every registered object container in all threads when the JVM shuts down.
 */
package orbit.base.db;

/**
 * 退出钩子，将在JVM关闭前被调用，用来在JVM关闭前关闭对象容器对象
 * 
 */
public class OCShutdownHook implements Runnable {

	/**
	 * ObjectServerManager sets this after adding the hook.
	 */
	public static boolean setup = false;

	public void run() {
		OCHelper.releaseAll();
	}
}
