/*
 * Holds the MDC key names for the login and trace ids, and wrappers that forward to an SLF4J
 * logger.
 */
package com.lc.ibps.base.core.util;

import org.slf4j.Logger;
import org.slf4j.MDC;

/**
 * 日志工具
 *
 */
public class LogUtil {

	public static final String LOGIN_ID = "loginId";
	public static final String TRACE_ID = "traceId";

	/**
	 * 设置日志登录id，为空时清除
	 */
	public static void setMDC(String loginId) {
		if(null == loginId) {
			MDC.remove(LOGIN_ID);
		} else {
			MDC.put(LOGIN_ID, loginId);
		}
	}

	/**
	 * The varargs array fills the {} placeholders in order.
	 */
	public static void debug(Logger logger, String format, Object... args) {
		logger.debug(format, args);
	}

	/**
	 * The message goes first and the throwable last, so the logger prints the stack trace.
	 */
	public static void error(Logger logger, Throwable e, String message) {
		logger.error(message, e);
	}
}
