/*
 * db4o 的替身 (stand-in): 没有包仓库提供 db4o, 此文件只实现 orbit.base 调用到的成员.
 */
package com.db4o.diagnostic;

/**
 * 查询不能优化的诊断信息
 */
public class NativeQueryNotOptimized implements Diagnostic {
	private String problem;
	private String reason;
	private String solution;

	public NativeQueryNotOptimized(String problem, String reason, String solution) {
		this.problem = problem;
		this.reason = reason;
		this.solution = solution;
	}

	public String problem() {
		return problem;
	}

	public String reason() {
		return reason;
	}

	public String solution() {
		return solution;
	}
}
