/*
 * Keeps a forced tenant object per thread. A tenant id can be read from it only when the object is
 * a map.
 */
package com.lc.ibps.base.saas.context;

import java.util.Map;

/**
 * 当前线程的租户上下文
 *
 */
public class TenantContext {

	private static final ThreadLocal<Object> FORCE_TENANT = new ThreadLocal<>();

	public static void forceTenantObject(Object tenant) {
		FORCE_TENANT.set(tenant);
	}

	public static void clearForceTenantObject() {
		FORCE_TENANT.remove();
	}

	/**
	 * 强制租户的id
	 */
	public static String getForceTenantId() {
		Object tenant = FORCE_TENANT.get();
		// A tenant that is not a map, or no tenant at all, gives null. A map without an "id" entry
		// gives the text "null", because String.valueOf receives a null Object.
		return tenant instanceof Map ? String.valueOf(((Map<?, ?>) tenant).get("id")) : null;
	}

	/**
	 * 租户共用平台的默认数据源
	 */
	public static String getTenantDsAlias() {
		// Tenants share the platform's default data source, so the alias is always "dataSource".
		return "dataSource";
	}
}
