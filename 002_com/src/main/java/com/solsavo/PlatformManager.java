/*
 * Reports the host operating system by matching the start of the os.name property. Platform names
 * the mac, windows, linux and unknown cases.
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


    public enum Platform {
        mac, windows, linux, unknown
    }
}
