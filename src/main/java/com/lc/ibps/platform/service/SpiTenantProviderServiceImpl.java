/*
 * Lists provider services for tenant handling by reading the discovery registry. Each distinct
 * registered service whose id is not excluded yields one map with the single key providerId. The
 * exclusion list starts from built-in defaults and merges in any values set in
 * discovery.client.excludes. Without a DiscoveryClient bean the list comes back empty.
 */
package com.lc.ibps.platform.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.tenant.spi.SpiTenantProviderService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;

public class SpiTenantProviderServiceImpl implements SpiTenantProviderService {

	private static final Logger logger = LoggerFactory.getLogger(SpiTenantProviderServiceImpl.class);

	/**
	 * 是否是默认实现
	 *
	 * @return
	 *          false 非默认实现
	 */
	@Override
	public boolean isDefault() {
		return false;
	}

	/**
	 * 加载提供者服务实例
	 *
	 * @return
	 *      Map<String, String>
	 *          providerId : 类似ibps-auth-provider
	 */
	@Override
	public List<Map<String, String>> loadProviders() {
		List<Map<String, String>> providers = Lists.newArrayList();

		DiscoveryClient discoveryClient = AppUtil.getBean(DiscoveryClient.class);
		if(BeanUtils.isEmpty(discoveryClient)) {
			return providers;
		}

		// 排除的注册中心服务：默认配置与配置文件中的配置合并
		List<String> excludes = new ArrayList<>();
		// These defaults also exclude ibps-oauthserver-provider, which AutoService's default list
		// does not.
		String defaultExcludesSetting = "consul,eureka,ibps-zuul-provider,ibps-gateway-provider,ibps-oauthserver-provider";
		List<String> defaultExcludesSettingList = Arrays.asList(defaultExcludesSetting.split(","));
		excludes.addAll(defaultExcludesSettingList);
		String excludesSetting  = AppUtil.getProperty("discovery.client.excludes", "");
		if(StringUtil.isNotBlank(excludesSetting)) {
			List<String> excludesSettingList = Arrays.asList(excludesSetting.split(","));
			// removeAll then addAll keeps each configured entry once, even where it matches a
			// default; for example "eureka,my-svc" leaves the other defaults plus eureka and
			// my-svc.
			excludes.removeAll(excludesSettingList);
			excludes.addAll(excludesSettingList);
		}
		List<String> services = discoveryClient.getServices();
		List<ServiceInstance> instances = null;
		Map<String, Integer> record = new HashMap<String, Integer>();
		for (String service : services) {
			// A service name repeated in getServices() is added only once.
			if (record.containsKey(service)) {
				continue;
			}
			if(logger.isDebugEnabled()) {
				logger.debug("Discovery client ==> {}", service);
			}
			instances = discoveryClient.getInstances(service);
			for (ServiceInstance instance : instances) {
				try {
					String providerId = instance.getServiceId();
					// An excluded id ends the loop for this service; an included one is added and
					// then breaks, so at most one entry is made per service.
					if (excludes.contains(providerId)) {
						break;
					}
					Map<String, String> provider = Maps.newHashMap();
					provider.put("providerId", providerId);
					if(logger.isDebugEnabled()) {
						logger.debug("Discovery client map ==> {}", provider);
					}
					providers.add(provider);
					record.put(service, 0);
					break;
				} catch (Exception e) {
					LogUtil.error(logger, e, "Load provider failed!");
				}
			}
		}
		return providers;
	}
}
