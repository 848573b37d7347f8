/*
 * Finds the platform database type by reading the product name from a connection of the DataSource
 * bean, in lowercase.
 */
package com.lc.ibps.base.datasource.util;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 数据库工具
 *
 */
public class DbUtil {

	/**
	 * 平台数据库的类型，如h2
	 */
	public static String getCurDBtype() {
		// The connection is closed by try-with-resources. A SQLException is rethrown as an
		// unchecked IllegalStateException.
		try (Connection connection = AppUtil.getBean(DataSource.class).getConnection()) {
			return connection.getMetaData().getDatabaseProductName().toLowerCase();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
