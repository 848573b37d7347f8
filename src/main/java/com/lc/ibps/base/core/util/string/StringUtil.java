/*
 * isNotBlank is true only for non-null text that still has characters after trim, so null and
 * whitespace-only text return false.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具
 *
 */
public class StringUtil {

	public static boolean isNotBlank(String str) {
		return null != str && !str.trim().isEmpty();
	}
}
