package com.lc.ibps.license;

import java.util.Date;

/**
 * Stand-in for the platform's licence, which this build does not carry.
 * It grants nothing, always: no system expiry time.
 *
 */
public class License {

	public static Date getSystemExpriedTime() {
		return null;
	}
}
