/*
 * Picks one MacOSBridge implementation by reflection and caches it, so the rest of the program
 * reaches macOS features through the interface only.
 */
package com.solsavo.macos;

import lombok.extern.slf4j.Slf4j;

/**
 * A class that manages the interaction between the macOS-specific functionality and the common part of the software.
 */
@Slf4j
public final class MacOSManager {
  private static MacOSBridge instance;

  public static boolean isAvailable() {
    try {
      // Any Throwable from loading, including a missing class, makes the answer false.
      Class.forName("com.solsavo.macos.lQRc");
      return MacOSManager.getInstance().isMacOs();
    } catch (Throwable t) {
      return false;
    }
  }

  public static synchronized MacOSBridge getInstance() {
    if (instance == null) {
      try {
        instance = (MacOSBridge) Class.forName("com.solsavo.macos.ymEQ.Vgzp").getDeclaredConstructor().newInstance();
      } catch (Throwable t) {
        log.debug("Failed to load macOS GUI support", t);
      }

      // Fallback for when the first class fails to load or construct; its own failure is rethrown
      // keeping only the message.
      if (instance == null) {
        try {
          instance = (MacOSBridge) Class.forName("com.solsavo.macos.lQRc").getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
          throw new RuntimeException(t.getMessage());
        }
      }
    }
    return instance;
  }
}
