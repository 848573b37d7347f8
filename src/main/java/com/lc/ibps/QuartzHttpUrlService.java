/*
 * Supplies the gateway URL prefix that scheduled jobs put in front of service paths when they call
 * services.
 */
package com.lc.ibps;

/**
 * 从定时器中调用服务时的网关URL前缀
 *
 */
public interface QuartzHttpUrlService {

	String createPrefix();
}
