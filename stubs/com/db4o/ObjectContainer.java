/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o;

import java.util.ArrayList;
import java.util.List;

/**
 * 对象容器, 保存的对象在提交后写入服务器的文件, 其他容器才能查到
 */
public class ObjectContainer {
	private ObjectServer server;

	/** 本容器保存但未提交的新对象 */
	private List pending = new ArrayList();

	private boolean changed = false;

	private boolean closed = false;

	ObjectContainer(ObjectServer server) {
		this.server = server;
	}

	/**
	 * 保存对象, 已保存过的对象在提交时更新
	 */
	public void store(Object obj) {
		changed = true;
		if (!server.isStored(obj) && ObjectServer.indexOf(pending, obj) < 0) pending.add(obj);
	}

	public void commit() {
		if (!changed) return;
		server.commit(pending);
		pending = new ArrayList();
		changed = false;
	}

	/**
	 * A null template throws here in this stub, unlike db4o, which returns every stored object.
	 */
	public ObjectSet queryByExample(Object template) {
		return server.query(template, pending);
	}

	/**
	 * 提交并关闭
	 */
	public void close() {
		if (closed) return;
		commit();
		closed = true;
	}

	public ObjectContainer ext() {
		return this;
	}

	public boolean isClosed() {
		return closed;
	}
}
