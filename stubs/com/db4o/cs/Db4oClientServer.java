/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o.cs;

import com.db4o.ObjectServer;

/**
 * 打开对象服务器, 只支持端口为0的进程内服务器
 */
public class Db4oClientServer {

	public static ObjectServer openServer(String filename, int port) {
		// Other ports throw here, unlike db4o, which listens on them.
		if (port != 0) throw new UnsupportedOperationException("db4o stand-in: only port 0 (in-process) is supported");
		return new ObjectServer(filename);
	}
}
