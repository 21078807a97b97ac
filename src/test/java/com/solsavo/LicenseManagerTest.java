/*
 * Checks that a made-up name and key pair and an empty pair each get a non-null answer, a refusal,
 * from validate, leaving the program with no registration or licence.
 */
package com.solsavo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class LicenseManagerTest {

	@Test
	void aNameAndKeyPairIsRefusedAndTheProgramStaysUnregistered() {
		assertNotNull(LicenseManager.validate("Jane Doe", "0123-4567-89AB-CDEF"));
		assertNotNull(LicenseManager.validate("", ""));
		assertFalse(LicenseManager.isRegistered());
		assertFalse(LicenseManager.isLicensed());
		assertNull(LicenseManager.getRegisteredTo());
	}
}
