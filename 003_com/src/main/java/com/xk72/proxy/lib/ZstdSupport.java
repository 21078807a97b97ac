package com.xk72.proxy.lib;

import lombok.extern.slf4j.Slf4j;

/**
 * Loads the native zstd library and reports whether it is available.
 */
@Slf4j(topic = "com.xk72.proxy.lib.ZstdUtils")
public final class ZstdSupport {
	private static boolean loaded;

	static {
		// Runs once at class load. A link failure is logged and leaves loaded false.
		try {
			System.loadLibrary("zstd-jni-1.5.7-7");
			loaded = true;
		} catch (UnsatisfiedLinkError linkError) {
			log.warn("Cannot load zstd library: {}", linkError.getMessage());
		}
	}

	public static boolean isAvailable() {
		return loaded;
	}
}
