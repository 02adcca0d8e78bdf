/*
 * Keeps a two-level registry of db4o client containers: the calling thread's id string maps to a
 * table of server name to container. getOCInstance looks up the caller's container for a name and,
 * if there is none, opens a client on the server from ObjectServerManager and registers it.
 * Repeated calls on one thread therefore reuse one container until it is closed or released.
 * cleanup runs before lookups and registrations and drops entries that are null or closed, so a
 * container closed elsewhere is replaced on the next getOCInstance. The release methods close
 * containers for one name, one thread, or all threads.
 */
package orbit.base.db;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import com.db4o.ObjectContainer;
import com.db4o.ObjectServer;

import java.util.Iterator;
import java.util.Map;

import orbit.base.exception.SysException;

/**
 * 按线程登记、获取和关闭对象容器
 * 
 */
public class OCHelper {

	/**
	 * The outer key is String.valueOf(Thread.getId()), and each value is a per-thread
	 * ConcurrentHashMap keyed by server name; Java may reuse a thread id after the thread ends, so
	 * a new thread can find containers left unreleased under that id.
	 */
	private static Map ocHolder = new ConcurrentHashMap();

	/**
	 * 获得默认对象，可以修改defaultOSName属性改变默认值
	 * 
	 * @return
	 */
	public static ObjectContainer getOCInstance() {
		// A null name selects ObjectServerManager.defaultOSName.
		return getOCInstance(null);
	}

	/**
	 * 获取指定名称的对象容器
	 * 
	 * @param osName
	 * @return
	 */
	public static ObjectContainer getOCInstance(String osName) {
		if (osName == null) {
			osName = ObjectServerManager.defaultOSName;
		}
		// For example, a second call with "A" on the same thread returns the container registered
		// by the first call, while another thread opens and registers its own.
		ObjectContainer oc = getRegOC(osName);
		if (oc == null) {
			// getObjectServer creates and stores the server if the name has none yet; openClient
			// yields a new container on each call, so registering it is what lets later calls
			// reuse it.
			ObjectServer server = ObjectServerManager.getObjectServer(osName);
			oc = server.openClient();
			regOC(osName, oc);
		}
		return oc;
	}

	/**
	 * 获得当前线程特定名称的对象容器，如果有则返回，没有则为null
	 * 
	 * @param osName
	 * @return
	 */
	public static ObjectContainer getRegOC(String osName) {
		// Purging first makes a closed container read as null, so getOCInstance opens a fresh one
		// instead of returning it.
		cleanup();
		if (osName == null) {
			osName = ObjectServerManager.defaultOSName;
		}
		long lThreadId = Thread.currentThread().getId();
		String strThreadId = String.valueOf(lThreadId);
		// Null is returned both when this thread has never registered and when the name is absent
		// from its map.
		ConcurrentHashMap hmThreadOC = (ConcurrentHashMap) ocHolder
				.get(strThreadId);
		if (hmThreadOC == null) {
			return null;
		}
		return (ObjectContainer) hmThreadOC.get(osName);
	}

	/**
	 * 注册当前线程某个对象服务器的客户端对象容器。
	 * 
	 * @param osName
	 * @param oc
	 */
	public static void regOC(String osName, ObjectContainer oc) {
		// A null container is ignored and nothing is registered.
		if (oc == null) {
			return;
		}
		if (osName == null) {
			osName = ObjectServerManager.defaultOSName;
		}
		// Purging closed entries first lets a name whose container was closed be registered again
		// without tripping the duplicate check below.
		cleanup();
		long lThreadId = Thread.currentThread().getId();
		String strThreadId = String.valueOf(lThreadId);
		ConcurrentHashMap hmThreadOC = (ConcurrentHashMap) ocHolder
				.get(strThreadId);
		if (hmThreadOC == null) {
			hmThreadOC = new ConcurrentHashMap();
			ocHolder.put(strThreadId, hmThreadOC);
		}
		// A second registration for the same thread and name throws instead of replacing, so the
		// earlier container is not dropped while still open.
		if (hmThreadOC.containsKey(osName)) {
			throw new SysException("error.ochelper.osAlreadyReg");// 此对象容器已经注册，请查看代码是否重复注册或是已经让系统自动注册
		}
		hmThreadOC.put(osName, oc);
	}

	/**
	 * 对所有对象容器进行关闭
	 */
	public static void releaseAll() {
		// Closes the containers of every thread, not just the caller's, and empties the inner maps
		// and then the outer map, so later getOCInstance calls open new clients.
		if (ocHolder.size() > 0) {
			Iterator i = ocHolder.values().iterator();
			while (i.hasNext()) {
				ConcurrentHashMap hmThreadOC = (ConcurrentHashMap) i.next();
				if (hmThreadOC.size() > 0) {
					Iterator j = hmThreadOC.values().iterator();
					while (j.hasNext()) {
						ObjectContainer oc = (ObjectContainer) j.next();
						// Containers that are already closed are skipped so close is not called on
						// them again.
						if (oc != null && !oc.ext().isClosed()) {
							oc.close();
						}
					}
					hmThreadOC.clear();
				}
			}
			ocHolder.clear();
		}
	}

	/**
	 * 对当前线程所有的对象容器进行关闭
	 */
	public static void releaseThreadOC() {
		long lThreadId = Thread.currentThread().getId();
		String strThreadId = String.valueOf(lThreadId);
		// Removing rather than getting detaches the whole per-thread map, so no entry for this
		// thread remains afterwards.
		ConcurrentHashMap hmThreadOC = (ConcurrentHashMap) ocHolder
				.remove(strThreadId);
		if (hmThreadOC != null) {
			Iterator i = hmThreadOC.values().iterator();
			while (i.hasNext()) {
				ObjectContainer oc = (ObjectContainer) i.next();
				if (oc != null && !oc.ext().isClosed()) {
					oc.close();
				}
			}
			hmThreadOC.clear();
		}
	}

	/**
	 * 关闭当前线程特定名称的对象容器
	 * 
	 * @param osName
	 */
	public static void releaseOC(String osName) {
		if (osName == null) {
			osName = ObjectServerManager.defaultOSName;
		}
		long lThreadId = Thread.currentThread().getId();
		String strThreadId = String.valueOf(lThreadId);
		ConcurrentHashMap hmThreadOC = (ConcurrentHashMap) ocHolder
				.get(strThreadId);
		if (hmThreadOC != null) {
			// Only the calling thread's entry for this name is removed and closed; other threads'
			// containers under the same name are left open.
			ObjectContainer oc = (ObjectContainer) hmThreadOC.remove(osName);
			if (oc != null && !oc.ext().isClosed()) {
				oc.close();
			}
		}
	}

	/**
	 * 关闭当前传入的对象容器，并清空列表
	 * 
	 * @param oc
	 */
	public static void releaseOC(ObjectContainer oc) {
		if (oc == null) {
			return;
		}
		// The container need not belong to the current thread; once it is closed, cleanup removes
		// its entry from whichever thread map holds it.
		if (!oc.ext().isClosed()) {
			oc.close();
		}
		cleanup();
	}

	/**
	 * 释放当前线程使用的默认对象容器
	 */
	public static void releaseOC() {
		// The cast selects the String overload, since a bare null would be ambiguous between the
		// String and ObjectContainer versions.
		releaseOC((String) null);
	}

	/**
	 * 清空已经关闭的对象容器列表
	 */
	public static void cleanup() {
		// Scans every thread's map and removes only entries; a per-thread map left empty stays in
		// ocHolder.
		Iterator i = ocHolder.values().iterator();
		while (i.hasNext()) {
			ConcurrentHashMap hmThreadOC = (ConcurrentHashMap) i.next();
			Iterator j = hmThreadOC.keySet().iterator();
			while (j.hasNext()) {
				Object key = j.next();
				ObjectContainer oc = (ObjectContainer) hmThreadOC.get(key);
				if (oc == null || oc.ext().isClosed()) {
					hmThreadOC.remove(key);
				}
			}
		}
	}

}
