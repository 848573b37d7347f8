/*
 * Builds a base URL for the gateway from the discovery registry. It walks each registered service
 * and its instances, stopping at the first instance whose service id matches gatewayName ignoring
 * case, and returns the scheme followed by that instance's host and port.
 */
package com.lc.ibps;

import com.lc.ibps.base.core.util.AppUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.client.ServiceInstance;
import org.springframework.cloud.client.discovery.DiscoveryClient;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 从定时器中调用服务时，拼接网关URL前缀
 *
 */
@Service
public class QuartzHttpUrlServiceImpl implements QuartzHttpUrlService {

	@Autowired(required = false)
	@Lazy
	private DiscoveryClient discoveryClient;
	/**
	 * Gateway service id to look for; it is ibps-gateway-provider when app.gateway-name is unset.
	 */
	@Value("${app.gateway-name:ibps-gateway-provider}")
	private  String gatewayName;

	@Override
	public String createPrefix()
	{
		List<String> services = discoveryClient.getServices();
		List<ServiceInstance> instances = null;
		StringBuilder urlBuilder = new StringBuilder();
		String scheme = AppUtil.getProtocol();
		for (String service : services) {
			instances = discoveryClient.getInstances(service);
			for (ServiceInstance instance : instances) {
				urlBuilder.setLength(0);
				String providerId = instance.getServiceId();
				if (providerId.equalsIgnoreCase(this.gatewayName)) {
					urlBuilder.append(scheme).append(instance.getHost()).append(":").append(instance.getPort());
					break;
				}
			}
			// A non-empty builder means the gateway was found, so the outer loop stops; if no
			// instance matches, the result is an empty string.
			if(!urlBuilder.toString().equalsIgnoreCase("")) break;
		}
		return urlBuilder.toString();
	}
}
