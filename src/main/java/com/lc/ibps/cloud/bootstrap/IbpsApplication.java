/*
 * Starts a Spring Boot application from the given primary source and arguments, and returns the
 * running context.
 */
package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 服务启动
 *
 */
public class IbpsApplication {

	public static ConfigurableApplicationContext run(Class<?> primarySource, String[] args) {
		return SpringApplication.run(primarySource, args);
	}
}
