/*
 * Identifies the host OS by the prefix of the os.name system property. Each check is independent,
 * and an unrecognised OS gives false for all three.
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
