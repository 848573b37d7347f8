/*
 * Builds unique-key validators with their error text, and releases a validator's keys after the
 * guarded call.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.text.MessageFormat;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 处理校验工具
 *
 */
public class HandlerValidationUtil {

	/**
	 * 唯一性校验器，错误信息为空时说明处理与键
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String key, String name,
			String message, Object[] args) {
		// A null message gives a default text built from name and key. Otherwise MessageFormat
		// fills the pattern, so "{0} busy" with args {"x"} gives "x busy".
		String error = null == message ? "The " + name + " work is already running with key " + key
				: MessageFormat.format(message, args);
		return new UniqueHandlerValidation(error);
	}

	/**
	 * 调用后释放校验器占用的键
	 */
	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		// A null validator is accepted, so callers can release without checking first.
		if(null != validator) {
			validator.afterInvoke();
		}
	}
}
