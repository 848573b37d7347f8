/*
 * Imports API definitions from services in the discovery registry through authAppApi. Each import
 * runs once in the current context and, when multi-tenancy is on, once more per approved tenant.
 * autoImportApi walks each distinct, non-excluded service and tries its instances in order,
 * loading host:port/v2/api-docs with an inner-secret header. The first instance that succeeds
 * marks the service done. importForTenant switches tenant and data source around a single import
 * and resets both afterwards.
 */
package com.lc.ibps.platform.service;

import com.lc.ibps.auth.domain.AuthAppApi;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.util.MDCUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 自动生成服务
 *
 */
@Service
public class AutoService {

	private static final Logger logger = LoggerFactory.getLogger(AutoService.class);

	@Autowired(required = false)
	@Lazy
	private DiscoveryClient discoveryClient;
	
	@Resource
	@Lazy
	private AuthAppApi authAppApi;

	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;
	
	/**
	 * 同步API
	 * 
	 * @param authMode 导入方式
	 */
	public void autoImportApi(String authMode) {
		// 设置下默认的日志登录id
		LogUtil.setMDC(null);
		// Logging MDC and the ContextUtil URI and IP are set before any import, so each importApi
		// call runs with them.
		MDCUtil.setDefaultMDC();
		
		ContextUtil.setCurrentUri("/auth/app/api/save");
		ContextUtil.setCurrentUserIp(AppUtil.getProperty("spring.cloud.client.ip-address"));
		
		// 自动导入API时排除的注册中心服务
		List<String> excludes = Arrays.asList(AppUtil.getProperty("discovery.client.excludes", "consul,eureka,ibps-gateway-provider,ibps-zuul-provider").split(","));
		// Exclusions come only from discovery.client.excludes when it is set, replacing the
		// default list rather than merging with it.
		List<String> services = discoveryClient.getServices();
		List<ServiceInstance> instances = null;
		StringBuilder urlBuilder = new StringBuilder();
		// Services already imported are recorded here, so a name repeated in getServices() is
		// skipped.
		Map<String, Integer> record = new HashMap<String, Integer>();
		BasicHeader header = new BasicHeader("X-Authorization-inner", secrectConfig.getInnerSecretValue());
		String scheme = AppUtil.getProtocol();
		for (String service : services) {
			if (record.containsKey(service)) {
				continue;
			}

			instances = discoveryClient.getInstances(service);
			for (ServiceInstance instance : instances) {
				urlBuilder.setLength(0);
				String providerId = instance.getServiceId();
				// An excluded service id ends this service's instance loop at once, so none of its
				// instances are tried.
				if (excludes.contains(providerId)) {
					break;
				}

				urlBuilder.append(scheme).append(instance.getHost()).append(":").append(instance.getPort()).append("/v2/api-docs");
				LogUtil.debug(logger, "Import {} api from url ==> {}", service, urlBuilder.toString());
				try{
					authAppApi.importApi(urlBuilder.toString(), authMode, header);
					LogUtil.debug(logger, "Import {} api from url ==> {} successful", service, urlBuilder.toString());

					// 处理多租户的情况，为每个审核通过的租户导入
					if(TenantUtil.isTenantEnabled()) {
						// If looking up tenants throws, the outer catch runs, the service stays
						// unrecorded, and the next instance repeats the import.
						List<Map> allPassed = TenantQueryUtil.findAllPassed(AppUtil.getApplicationName());
						if(BeanUtils.isNotEmpty(allPassed)) {
							for (Map passed : allPassed) {
								importForTenant(authMode, urlBuilder, header, service, passed);
							}
						}
					}
					// Only a successful import marks the service and skips its remaining
					// instances; a failed instance is logged and the next one is tried.
					record.put(service, 0);
					break;
				}catch (Exception e){
					LogUtil.error(logger, e, "Import api error");
				}
			}
		}
		LogUtil.debug(logger, "======================> Import api successful <======================");
	}

	/**
	 * 为租户导入
	 */
	private void importForTenant(String authMode, StringBuilder urlBuilder, Header header, String service,
			Map passed) {
		try {
			// A missing id, and below a missing code, becomes an empty string instead of null.
			String id = Optional.ofNullable(passed.get("id")).orElse("").toString();
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(id, TenantUtil.getProviderId());
			// 强制租户上下文
			TenantContext.forceTenantObject(TenantQueryUtil.get(id));
			// The data source is switched only when a non-blank alias exists for this tenant and
			// provider.
			if(StringUtil.isNotBlank(dsAlias)) {
				DbContextHolder.setDataSource(dsAlias, DbUtil.getCurDBtype());
			}

			authAppApi.importApi(urlBuilder.toString(), authMode, header);

			String code = Optional.ofNullable(passed.get("code")).orElse("").toString();
			LogUtil.debug(logger, "Import {} api from url ==> {} successful by tenant {}", service, urlBuilder.toString(), code);

		} catch (Exception e) {
			// A failure for one tenant is only logged, so the caller goes on with the next tenant;
			// the finally block resets the data source and the forced tenant on every path.
			LogUtil.error(logger, e, "Import api error");
		} finally {
			// 恢复数据源
			DbContextHolder.setDataSource(TenantContext.getTenantDsAlias(), DbUtil.getCurDBtype());
			// 清除强制租户上下文
			TenantContext.clearForceTenantObject();
		}
	}
}
