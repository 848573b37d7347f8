/*
 * Keeps the Spring application context in a static field, so static helpers elsewhere can fetch
 * beans and environment properties without injection.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 应用上下文工具
 *
 */
@Component
public class AppUtil implements ApplicationContextAware {

	/**
	 * Spring sets this when it creates the component. Calling any static method before then throws
	 * a NullPointerException, because every method reads this field.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	/**
	 * 取得bean，没有时返回null
	 */
	public static <T> T getBean(Class<T> cls) {
		// Lookup failures of BeansException type, such as no matching bean or several of the type,
		// return null instead of throwing.
		try {
			return context.getBean(cls);
		} catch (BeansException e) {
			return null;
		}
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static String getProtocol() {
		// Only the value "true", in any letter case, selects https. A missing or different value
		// gives http.
		return "true".equalsIgnoreCase(getProperty("server.ssl.enabled")) ? "https://" : "http://";
	}

	public static String getApplicationName() {
		return getProperty("spring.application.name");
	}
}
