package com.solsavo;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Test support: the program's context without its GUI, initialised once in a test JVM with its
 * configuration and data in the test's folder.
 */
public final class TestContexts {

	private TestContexts() {
	}

	public static void initIn(Path home) throws Exception {
		System.setProperty("charles.config", Files.createDirectories(home.resolve("config")).resolve("charles.config").toString());
		System.setProperty("charles.data", Files.createDirectories(home.resolve("data")).toString());
		if (CharlesContext.getInstance() == null) {
			new CharlesContext() {
			}.init();
		}
	}
}
