/*
 * Sets default MDC values for threads that serve no request: login id "system" and a trace id made
 * from a random UUID without dashes. Values already set are left alone.
 */
package com.lc.ibps.cloud.util;

import java.util.UUID;

import org.slf4j.MDC;

import com.lc.ibps.base.core.util.LogUtil;

/**
 * 无请求线程的日志上下文
 *
 */
public class MDCUtil {

	public static void setDefaultMDC() {
		if(null == MDC.get(LogUtil.LOGIN_ID)) {
			MDC.put(LogUtil.LOGIN_ID, "system");
		}
		if(null == MDC.get(LogUtil.TRACE_ID)) {
			MDC.put(LogUtil.TRACE_ID, UUID.randomUUID().toString().replace("-", ""));
		}
	}
}
