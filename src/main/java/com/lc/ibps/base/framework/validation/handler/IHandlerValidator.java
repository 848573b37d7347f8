/*
 * Validator contract: validate checks or claims keys before a call, and afterInvoke releases them
 * after it.
 */
package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理校验器：调用前校验，调用后释放
 *
 */
public interface IHandlerValidator<T> {

	HandlerValidationErrors validate(String[] keys);

	void afterInvoke();
}
