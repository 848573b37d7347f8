/*
 * Collects validation error messages. hasError becomes true once any message is added, including
 * repeated messages.
 */
package com.lc.ibps.base.framework.validation.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * 校验错误
 *
 */
public class HandlerValidationErrors {

	private final List<String> errors = new ArrayList<>();

	public void addError(String error) {
		errors.add(error);
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}
}
