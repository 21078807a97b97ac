/*
 * Immutable record of what a tray install attached, so that uninstall can detach exactly those
 * objects.
 */
package com.solsavo.gui;

import com.solsavo.macos.MacProxyHandle;

import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowAdapter;

final class TrayHandles {
   public final TrayIcon icon;
   public final WindowAdapter windowListener;
   public final ComponentAdapter componentListener;
   /**
    * Null when the macOS proxy service was unsupported at install time.
    */
   public final MacProxyHandle macProxyHandle;

   TrayHandles(TrayIcon icon, WindowAdapter windowListener, ComponentAdapter componentListener, MacProxyHandle macProxyHandle) {
      this.icon = icon;
      this.windowListener = windowListener;
      this.componentListener = componentListener;
      this.macProxyHandle = macProxyHandle;
   }
}
