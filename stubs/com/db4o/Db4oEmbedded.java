/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o;

import com.db4o.config.Configuration;

/**
 * 打开嵌入式的对象数据库文件
 */
public class Db4oEmbedded {

	public static Configuration newConfiguration() {
		return new Configuration();
	}

	/**
	 * 打开数据库文件, 文件不存在时为空数据库
	 */
	public static ObjectContainer openFile(Configuration configuration, String filename) {
		// Ignores the configuration, unlike db4o, which applies it.
		return new ObjectServer(filename).openClient();
	}
}
