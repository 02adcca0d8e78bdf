/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o.diagnostic;

/**
 * 查询不能优化的诊断信息 (替身不做查询优化, 不产生此诊断)
 */
public abstract class NativeQueryNotOptimized implements Diagnostic {
	public abstract String problem();

	public abstract String reason();

	public abstract String solution();
}
