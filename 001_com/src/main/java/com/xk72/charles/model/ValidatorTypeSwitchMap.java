/*
 * Lookup table giving each validator message Type a case number by ordinal: ERROR maps to 1,
 * WARNING to 2, and any other or missing constant stays 0.
 */
package com.xk72.charles.model;

import com.solsavo.validator.ValidatorMessage;

final/* synthetic */class ValidatorTypeSwitchMap {

	static final int[] $SwitchMap$com$solsavo$validator$ValidatorMessage$Type = new int[ValidatorMessage.Type.values().length];

	static {
		try {
			$SwitchMap$com$solsavo$validator$ValidatorMessage$Type[ValidatorMessage.Type.ERROR.ordinal()] = 1;
		} catch (final NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$solsavo$validator$ValidatorMessage$Type[ValidatorMessage.Type.WARNING.ordinal()] = 2;
		} catch (final NoSuchFieldError e) {
		}
	}
}
