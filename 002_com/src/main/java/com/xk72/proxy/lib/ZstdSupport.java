package com.xk72.proxy.lib;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.xk72.proxy.lib.ZstdUtils")
public final class ZstdSupport
{
	/**
	 * Set only when the native library loads in the static block; stays false otherwise.
	 */
	private static boolean loaded;

	static
	{
		try {
			// If the native library cannot be loaded, the Zstandard
			// content-encoding is not used.
			System.loadLibrary("zstd-jni-1.5.7-7");
			loaded = true;
		}
		catch (UnsatisfiedLinkError e) {
			log.warn("Cannot load zstd library: {}", e.getMessage());
		}
	}

	public static boolean isAvailable()
	{
		return loaded;
	}
}
