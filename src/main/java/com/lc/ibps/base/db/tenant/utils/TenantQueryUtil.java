/*
 * Queries ibps_saas_tenant through the JdbcTemplate bean taken from AppUtil.
 */
package com.lc.ibps.base.db.tenant.utils;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 租户查询
 *
 */
public class TenantQueryUtil {

	/**
	 * 审核通过的租户，含id与code
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<Map> findAllPassed(String providerId) {
		// Returns every tenant row with status passed, each as a map of column name to value with
		// the keys id and code.
		return (List) AppUtil.getBean(JdbcTemplate.class).queryForList("select id, code from ibps_saas_tenant where status = 'passed'");
	}

	public static Map<String, Object> get(String id) {
		// queryForMap throws EmptyResultDataAccessException when no tenant has the given id.
		return AppUtil.getBean(JdbcTemplate.class).queryForMap("select id, code, status from ibps_saas_tenant where id = ?", id);
	}
}
