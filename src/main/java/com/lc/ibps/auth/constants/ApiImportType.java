/*
 * Lists the API import modes. NORMAL is the only mode, and its string value is "normal".
 */
package com.lc.ibps.auth.constants;

/**
 * API导入方式
 *
 */
public enum ApiImportType {

	/** 只添加新的API */
	NORMAL("normal");

	private final String value;

	ApiImportType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
