/*
 * Tenant helpers that read configuration. Tenancy is on only when tenant.enabled parses as true,
 * which defaults to false. The provider id is the application name.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 租户工具
 * 租户与平台共用数据库，没有自己的数据源
 *
 */
public class TenantUtil {

	public static boolean isTenantEnabled() {
		return Boolean.parseBoolean(AppUtil.getProperty("tenant.enabled", "false"));
	}

	public static String getProviderId() {
		return AppUtil.getApplicationName();
	}

	public static class TenantSchemaUtil {

		public static String getRealDsAlias(String id, String providerId) {
			return null;
		}
	}
}
