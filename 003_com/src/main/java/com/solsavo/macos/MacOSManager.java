package com.solsavo.macos;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MacOSManager {

	private static final Logger logger = LoggerFactory.getLogger(MacOSManager.class);

	private static MacOSBridge instance;

	/**
	 * Never throws. Any failure, including tBhd being absent or getInstance failing, yields false.
	 */
	public static boolean isAvailable() {
		try {
			Class.forName("com.solsavo.macos.tBhd");
			return getInstance().isMacOS();
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Classes are loaded by name, so their absence cannot stop this class from loading. ghti.MacOSGUIImpl
	 * is tried first, then tBhd; if neither can be created a RuntimeException is thrown.
	 * Synchronized so at most one instance is made.
	 */
	public static synchronized MacOSBridge getInstance() {
		if (instance == null) {
			try {
				Class<?> clazz = Class.forName("com.solsavo.macos.ghti.MacOSGUIImpl");
				instance = (MacOSBridge) clazz.getDeclaredConstructor().newInstance();
			} catch (Throwable e) {
				logger.debug("Failed to load macOS GUI support", e);
			}
			if (instance == null) {
				try {
					Class<?> clazz = Class.forName("com.solsavo.macos.tBhd");
					instance = (MacOSBridge) clazz.getDeclaredConstructor().newInstance();
				} catch (Throwable e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		return instance;
	}
}
