/*
 * Sets a window's icon through the native setIconX only when both native libraries are loaded, and
 * returns true whenever the call was attempted, even if it threw.
 */
package com.solsavo.windows;

import java.awt.Window;

public class WindowsIconUtils {

    public static native void setIconX(Window window, String filename);

    public static boolean applyIcon(Window window) {
        if (!WindowsNativeLoader.isCharlesLibLoaded() || !WindowsNativeLoader.isJawtLoaded()) {
            return false;
        }

        try {
            setIconX(window, "Charles.ico");
        } catch (Throwable t) { // nothing
        }

        return true;
    }

}
