/*
 * Ensures each key is held by at most one validator instance at a time across the JVM, using a
 * static concurrent map from key to holder. validate claims free keys and reports keys held by
 * other instances; afterInvoke gives back only the keys this instance claimed.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

/**
 * 唯一性校验：键已被占用时报错，只有占用者释放
 *
 */
public class UniqueHandlerValidation implements IHandlerValidator<UniqueHandlerValidation> {

	/**
	 * Shared by all instances and threads. An entry lasts until its holder calls afterInvoke.
	 */
	private static final ConcurrentMap<String, UniqueHandlerValidation> HOLDERS = new ConcurrentHashMap<>();

	private final String error;
	private final List<String> taken = new ArrayList<>();

	public UniqueHandlerValidation(String error) {
		this.error = error;
	}

	@Override
	public HandlerValidationErrors validate(String[] keys) {
		HandlerValidationErrors errors = new HandlerValidationErrors();
		for (String key : keys) {
			// putIfAbsent claims the key atomically. If this instance already holds the key,
			// validating it again is not an error.
			UniqueHandlerValidation holder = HOLDERS.putIfAbsent(key, this);
			if(null == holder) {
				// Only keys this instance won are recorded, so afterInvoke never releases a key
				// held by another instance.
				taken.add(key);
			} else if(holder != this) {
				errors.addError(error);
			}
		}
		return errors;
	}

	@Override
	public void afterInvoke() {
		for (String key : taken) {
			// Removes the key only while this instance is still its holder.
			HOLDERS.remove(key, this);
		}
		taken.clear();
	}
}
