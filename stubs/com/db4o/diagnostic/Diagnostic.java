/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o.diagnostic;

/**
 * 诊断信息
 */
public interface Diagnostic {
}
