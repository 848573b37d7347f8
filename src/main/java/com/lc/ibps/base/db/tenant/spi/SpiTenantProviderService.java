/*
 * Contract for tenant providers loaded through ServiceLoader: a default flag and a list of string
 * maps that describe the providers.
 */
package com.lc.ibps.base.db.tenant.spi;

import java.util.List;
import java.util.Map;

/**
 * 租户提供者服务，通过ServiceLoader加载
 *
 */
public interface SpiTenantProviderService {

	boolean isDefault();

	List<Map<String, String>> loadProviders();
}
