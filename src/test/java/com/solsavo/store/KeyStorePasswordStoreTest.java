/*
 * Stores a password under the name ssl through one KeyStorePasswordStore, then opens the same file
 * with a fresh instance and expects the password back. The file sits in a sub folder that the test
 * never creates, and an unknown name must give null.
 */
package com.solsavo.store;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KeyStorePasswordStoreTest {

	@TempDir
	Path dir;

	@Test
	void passwordSurvivesReopeningTheStoreFile() throws Exception {
		File file = dir.resolve("sub/secure.store").toFile();
		new KeyStorePasswordStore(file).setPassword("ssl", "s3cret".toCharArray());

		KeyStorePasswordStore reopened = new KeyStorePasswordStore(file);
		assertArrayEquals("s3cret".toCharArray(), reopened.getPassword("ssl"));
		assertNull(reopened.getPassword("other"));
	}
}
