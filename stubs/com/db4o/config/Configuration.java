/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o.config;

import com.db4o.diagnostic.DiagnosticListener;

/**
 * 数据库配置 (替身不做查询优化, 不发出诊断, 所以不保存诊断监听器)
 */
public class Configuration {

	public Configuration diagnostic() {
		return this;
	}

	/**
	 * Drops the listener, unlike db4o, which registers it.
	 */
	public void addListener(DiagnosticListener listener) {
	}
}
