/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o;

import java.util.ArrayList;

/**
 * 查询结果, 按保存顺序排列
 */
public class ObjectSet extends ArrayList {
}
