/*
 * Sets a window's icon through a native call, but only when WindowsManager reports that both
 * native libraries are loaded.
 */
package com.solsavo.windows;

import java.awt.Window;

public class WindowsIconUtils {

  public static native void setIconX(Window window, String name);

  public static boolean applyIcon(final Window window) {
    if(!WindowsManager.isCharlesLoaded() || !WindowsManager.isJawtLoaded()) {
      return false;
    }

    try {
      setIconX(window, "charles.ico");
    }
    catch(final Throwable ignored) {
      // failures of the native call are ignored
    }

    // True means the call was attempted, not that it succeeded.
    return true;
  }
}
