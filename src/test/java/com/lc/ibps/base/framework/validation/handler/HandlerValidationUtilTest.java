/*
 * Checks that a unique key refuses a second validator and that only the holding validator can free
 * it.
 */
package com.lc.ibps.base.framework.validation.handler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

class HandlerValidationUtilTest {

	@Test
	void onlyTheHolderFreesAUniqueKey() {
		String[] key = {"unique.test"};
		IHandlerValidator<UniqueHandlerValidation> holder = HandlerValidationUtil.createUniqueHandlerValidator(key[0], "test", null, null);
		IHandlerValidator<UniqueHandlerValidation> refused = HandlerValidationUtil.createUniqueHandlerValidator(key[0], "test", null, null);
		// The first validator claims the key.
		assertFalse(holder.validate(key).hasError());
		// The second validator is refused while the first holds the key.
		assertTrue(refused.validate(key).hasError());
		HandlerValidationUtil.processAfterInvoke(refused);
		// Releasing the refused validator frees nothing, so a new validator is still refused.
		assertTrue(HandlerValidationUtil.createUniqueHandlerValidator(key[0], "test", null, null).validate(key).hasError());
		HandlerValidationUtil.processAfterInvoke(holder);
		// Releasing a null validator must be a silent no-op.
		HandlerValidationUtil.processAfterInvoke(null);
		// After the holder releases the key, the earlier refused validator can claim it.
		assertFalse(refused.validate(key).hasError());
	}
}
