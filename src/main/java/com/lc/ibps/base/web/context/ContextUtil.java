/*
 * Stores the current request URI and user IP in per-thread values, which stay until they are set
 * again.
 */
package com.lc.ibps.base.web.context;

/**
 * 当前线程的请求上下文
 *
 */
public class ContextUtil {

	private static final ThreadLocal<String> CURRENT_URI = new ThreadLocal<>();
	private static final ThreadLocal<String> CURRENT_USER_IP = new ThreadLocal<>();

	public static void setCurrentUri(String uri) {
		CURRENT_URI.set(uri);
	}

	public static void setCurrentUserIp(String ip) {
		CURRENT_USER_IP.set(ip);
	}
}
