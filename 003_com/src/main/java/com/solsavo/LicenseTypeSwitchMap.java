/*
 * Maps each LicenseType ordinal to a fixed case number: USER 1, SITE 2, MULTI_SITE 3.
 */
package com.solsavo;

final class LicenseTypeSwitchMap {
	/**
	 * Ordinals never assigned stay 0. A constant missing at run time raises NoSuchFieldError,
	 * which is caught, leaving that slot unset.
	 */
	static final int[] $SwitchMap$com$solsavo$LicenseType = new int[LicenseType.values().length];

	static {
		try {
			$SwitchMap$com$solsavo$LicenseType[LicenseType.USER.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$solsavo$LicenseType[LicenseType.SITE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$solsavo$LicenseType[LicenseType.MULTI_SITE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

	}
}
