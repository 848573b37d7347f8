/*
 * Exposes the inner secret used for service-to-service calls, read from secret.inner.value.
 * Startup fails when that property cannot be resolved.
 */
package com.lc.ibps.cloud.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 服务间调用的内部密钥
 *
 */
@Component
public class SecrectConfig {

	@Value("${secret.inner.value}")
	private String innerSecretValue;

	public String getInnerSecretValue() {
		return innerSecretValue;
	}
}
