/*
 * Parses a version string, such as the Java runtime or OS version, into up to four numeric parts
 * and compares versions part by part.
 */
package com.xk72.core;

public final class JavaVersion implements Comparable {
	private Integer major;
	private Integer minor;
	private Integer patch;
	private Integer update;

	private JavaVersion(String version) {
		// Splits on dots and underscores, e.g. "1.8.0_292" gives 1, 8, 0, 292; any part that isn't
		// a plain integer, such as "0-ea", stays null.
		String[] splits= version.split("(\\.|_)");
		Integer[] ints= new Integer[splits.length];
		for (int i= 0; i < splits.length; ++i)
			try {
				ints[i]= Integer.parseInt(splits[i]);
			} catch (NumberFormatException e) {
				// ignore
			}
		major= ints.length > 0 ? ints[0] : null;
		minor= ints.length > 1 ? ints[1] : null;
		patch= ints.length > 2 ? ints[2] : null;
		update= ints.length > 3 ? ints[3] : null;
	}

	public final boolean isAtLeast(String minimumVersion) {
		return compareVersion(new JavaVersion(minimumVersion)) >= 0;
	}

	public static JavaVersion runtimeJavaVersion() {
		return new JavaVersion(System.getProperty("java.version"));
	}

	public static JavaVersion osVersion() {
		return new JavaVersion(System.getProperty("os.version"));
	}

	private int compareVersion(JavaVersion rhs) {
		// A part is compared only when both sides have it, so missing or non-numeric parts are
		// skipped: "11" against "11.0.2" compares equal, and isAtLeast returns true.
		if (major != null && rhs.major != null) {
			if (major < rhs.major) return -1;
			else if (major > rhs.major) return 1;
		}
		if (minor != null && rhs.minor != null) {
			if (minor < rhs.minor) return -1;
			else if (minor > rhs.minor) return 1;
		}
		if (patch != null && rhs.patch != null) {
			if (patch < rhs.patch) return -1;
			else if (patch > rhs.patch) return 1;
		}
		if (update != null && rhs.update != null) {
			if (update < rhs.update) return -1;
			else if (update > rhs.update) return 1;
		}
		return 0;
	}

	@Override
	public final int compareTo(Object v) {
		// Throws ClassCastException for anything that isn't a JavaVersion.
		return compareVersion((JavaVersion) v);
	}
}
