/*
 * Holds named db4o servers, each opened on the file "dataPath/name.dat" with port 0. Each server
 * is created on the first getObjectServer call for its name and cached in objectServers. Loading
 * the class adds a JVM shutdown hook that runs OCHelper.releaseAll, which closes client
 * containers. The servers themselves are closed only by release or removeObjectServer. OCHelper
 * calls getObjectServer to open clients and uses defaultOSName for null names.
 */
package orbit.base.db;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import com.db4o.ObjectServer;
import com.db4o.cs.Db4oClientServer;
import com.db4o.diagnostic.Diagnostic;
import com.db4o.diagnostic.DiagnosticListener;
import com.db4o.diagnostic.NativeQueryNotOptimized;

import java.util.Iterator;
import java.util.Map;

import orbit.base.util.PathUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对象服务器管理器 类初始化时在JRE上注册退出钩子，在JRE退出前关闭所有对象容器
 * 
 */
public class ObjectServerManager {
	private static final Logger logger = LoggerFactory
			.getLogger(ObjectServerManager.class);

	/**
	 * Maps a name to an open ObjectServer; getObjectServer adds entries, and removeObjectServer
	 * and release take them out.
	 */
	public static Map objectServers = new ConcurrentHashMap();// 对象服务器表
	/**
	 * Also the name OCHelper uses when it is given null, and the name used here for null or empty
	 * names.
	 */
	public static String defaultOSName = "DEFAULT_OBJECT_SERVER";// 默认的对象服务器名称

	/**
	 * Read only when a server is created, so setDataPath affects servers opened after the call and
	 * not ones already open.
	 */
	private static String dataPath = PathUtil.getRunPath();// 数据库文件保存路径

	static {
		// The flag lives on OCShutdownHook, so the hook is added once even if this initializer
		// runs again, for example under another class loader that shares OCShutdownHook.
		if (!OCShutdownHook.setup) {
			Runtime.getRuntime().addShutdownHook(
					new Thread(new OCShutdownHook()));
			OCShutdownHook.setup = true;
		}
	}

	public static void setDataPath(String dataPath) {
		ObjectServerManager.dataPath = dataPath;
	}

	/**
	 * 关闭所有的对象服务器
	 */
	public static void release() {
		logger.info("[OSVR]关闭对象服务器...");
		// Each name is closed and removed in turn; the clear afterwards empties whatever remains.
		Iterator i = objectServers.keySet().iterator();
		while (i.hasNext()) {
			removeObjectServer((String) i.next());
		}
		objectServers.clear();
		logger.info("[OSVR]关闭对象服务器完成");
	}

	/**
	 * 关闭一个特定名称的对象服务器，并从对象登记表中删除
	 * 
	 * @param name
	 */
	public static void removeObjectServer(String name) {
		// An empty string, like null, maps to the default name.
		if (name == null || name.equals("")) {
			name = defaultOSName;
		}
		ObjectServer server = (ObjectServer) objectServers.get(name);
		logger.debug("[OSVR]关闭对象服务器[{}]", name);
		server.close();
		objectServers.remove(name);
	}

	/**
	 * 获取一个已经打开的对象服务器，如果没有则根据名称生成新的对象服务器
	 * 
	 * @param name
	 * @return
	 */
	public static synchronized ObjectServer getObjectServer(String name) {
		// Synchronized so that two threads asking for the same missing name do not both open a
		// server on the same file.
		if (name == null || name.equals("")) {
			name = defaultOSName;
		}
		ObjectServer server = (ObjectServer) objectServers.get(name);
		if (server == null) {
			// For example, name "orders" with dataPath "/data" opens "/data/orders.dat".
			server = newServer(name);
			objectServers.put(name, server);
		}
		return server;
	}

	/**
	 * 根据名称生成对象服务器，并在服务器上加上诊断监听器，用来提醒对象索引问题
	 * 
	 * @param name
	 * @return
	 */
	public static ObjectServer newServer(String name) {
		// 端口为0，只在本进程内使用
		ObjectServer server = Db4oClientServer.openServer(new StringBuffer()
				.append(dataPath).append("/").append(name).append(".dat")
				.toString(), 0);
		// The listener logs only NativeQueryNotOptimized diagnostics, with their problem, reason
		// and solution, and ignores every other diagnostic kind.
		server.ext().configure().diagnostic()
				.addListener(new DiagnosticListener() {
					public void onDiagnostic(Diagnostic d) {
						if (d instanceof NativeQueryNotOptimized) {
							NativeQueryNotOptimized nqno = (NativeQueryNotOptimized) d;
							logger.info(
									"[OSVR]不能进行查询优化，问题[{}]原因[{}]解决办法[{}]", new Object[] {
											nqno.problem(), nqno.reason(),
											nqno.solution() });
						}
					}
				});
		return server;
	}

	/**
	 * 获得默认的对象服务器，如果没有对象服务器，则生成服务器
	 * 
	 * @return
	 */
	public static ObjectServer getObjectServer() {
		return getObjectServer(null);
	}

	/**
	 * 获得打开对象服务器的数量
	 * 
	 * @return
	 */
	public static int getObjectServerCount() {
		// Counts the servers currently cached, whichever thread opened them.
		return objectServers.size();
	}
}
