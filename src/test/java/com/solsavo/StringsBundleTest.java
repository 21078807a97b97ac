/*
 * Checks that every Strings_ constant has a non-blank value under its key in the
 * com.solsavo.strings bundle, collecting all keys that lack one into a single failure.
 */
package com.solsavo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

class StringsBundleTest {

	@Test
	void everyStringsConstantHasAValueInTheBundle() {
		ResourceBundle bundle = ResourceBundle.getBundle("com.solsavo.strings");
		List<String> missing = new ArrayList<>();
		for (Strings_ s : Strings_.values()) {
			if (!bundle.containsKey(s.getKey()) || s.from(bundle).isBlank()) {
				missing.add(s.getKey());
			}
		}
		assertTrue(missing.isEmpty(), "no bundle value for " + missing);
	}
}
