/*
 * Loads the jawt and charles native libraries once, during class initialization, but only on
 * Windows with a display, and records each outcome in a flag that the getters expose. Each library
 * is tried in its own try block, so a failure of one leaves the other library's flag unaffected.
 * Off Windows or when headless, both flags are false.
 */
package com.solsavo.windows;

import com.solsavo.PlatformManager;

import java.awt.GraphicsEnvironment;

import lombok.extern.slf4j.Slf4j;

@Slf4j(topic = "com.solsavo.windows.WindowsManager")
public final class WindowsNativeLoader {
    private static boolean jawtLoaded;
    private static boolean charlesLibLoaded;

    static {
        if (PlatformManager.isWindows() && !GraphicsEnvironment.isHeadless()) {
            log.info("Loading native libraries");

            try {
                System.loadLibrary("jawt");
                jawtLoaded = true;
            } catch (Throwable t) {
                log.warn("Failed to load jawt library", t);
                jawtLoaded = false;

            }

            try {
                System.loadLibrary("charles");
                charlesLibLoaded = true;
            } catch (Throwable t) {
                log.warn("Failed to load Charles native library", t);
                charlesLibLoaded = false;
            }

        } else {
            jawtLoaded = false;
            charlesLibLoaded = false;
        }
    }

    public static boolean isCharlesLibLoaded() {
        return charlesLibLoaded;
    }

    public static boolean isJawtLoaded() {
        return jawtLoaded;
    }
}
