/*
 * Parses a dotted version string into up to four integer parts: major, minor, patch and build. It
 * then compares two versions part by part. The factories read the running JVM's or operating
 * system's version from system properties. isAtLeast parses the target string the same way and
 * accepts a result that is equal or greater.
 */
package com.xk72.io;

@SuppressWarnings({ "rawtypes" })
public final class Version implements Comparable {
    private Integer major;
    private Integer minor;
    private Integer patch;
    private Integer build;

    private Version(final String ver) {
        int pos;
        
        final String[]
        version;
        
        final Integer[]
        versionNumber;

        // Dots and underscores both separate parts. For example, "4.2-ea.3" splits into "4",
        // "2-ea" and "3".
        version = ver.split("(\\.|_)");
        versionNumber = new Integer[version.length];

        for (pos = 0; pos < version.length; pos++) {
            try {
                // A part that is not a plain integer stays null. So "4.2-ea.3" gives major 4,
                // minor null and patch 3.
                versionNumber[pos] = Integer.parseInt(version[pos]);
            } catch (final NumberFormatException e) {
                /* Pass */
            }
        }

        this.major = versionNumber.length > 0 ? versionNumber[0] : null;
        this.minor = versionNumber.length > 1 ? versionNumber[1] : null;
        this.patch = versionNumber.length > 2 ? versionNumber[2] : null;
        this.build = versionNumber.length > 3 ? versionNumber[3] : null;
    }

    
    public final boolean isAtLeast(final String targetVersion) {
        return this.compareWith(new Version(targetVersion))>= 0;
    }

    public static Version javaVersion() {
        return new Version(System.getProperty("java.version"));
    }

    public static Version osVersion() {
        return new Version(System.getProperty("os.version"));
    }

    private int compareWith(final Version rhs) {
        // A part is compared only when both sides have it, and otherwise it counts as equal. For
        // example, "4.2" against "4.2.9" compares major and minor as equal, skips patch, and
        // returns 0, so isAtLeast("4.2.9") is true for 4.2.
        if (this.major != null && rhs.major != null) {
            if (this.major < rhs.major) return -1;
            else if (this.major > rhs.major) return 1;
        }
        
        if (this.minor != null && rhs.minor != null) {
            if (this.minor < rhs.minor) return -1;
            else if (this.minor > rhs.minor) return 1;
        }
        
        if (this.patch != null && rhs.patch != null) {
            if (this.patch < rhs.patch) return -1;
            else if (this.patch > rhs.patch) return 1;
        }
        
        if (this.build != null && rhs.build != null) {
            if (this.build < rhs.build) return -1;
            else if (this.build > rhs.build) return 1;
        }
        return 0;
    }

    @Override
    public final int
    compareTo(final Object rhs) {
        // An argument that is not a Version throws ClassCastException.
        return compareWith((Version) rhs);
    }
}
