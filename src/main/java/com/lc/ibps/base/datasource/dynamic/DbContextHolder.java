/*
 * Stores the current thread's data source alias and database type together as a two-element array.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程的数据源
 *
 */
public class DbContextHolder {

	private static final ThreadLocal<String[]> DATA_SOURCE = new ThreadLocal<>();

	public static void setDataSource(String alias, String dbType) {
		DATA_SOURCE.set(new String[]{alias, dbType});
	}
}
