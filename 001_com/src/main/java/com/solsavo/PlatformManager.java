/*
 * Tells Mac, Windows or Linux apart by the prefix of the os.name system property, which is read
 * again on every call.
 */
package com.solsavo;

public final class PlatformManager {

	public static boolean isMac() {
		return System.getProperty("os.name").startsWith("Mac");
	}

	public static boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").startsWith("Linux");
	}
}
