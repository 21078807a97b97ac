package com.solsavo.macos;

import com.solsavo.config.StartupConfiguration;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.AbstractAction;

/** macOS integration: system proxy configuration, full screen support and app visibility events. */
public interface MacOSBridge {
  boolean isMacOs();

  /**
   * In lQRc, failure is not thrown; it shows up through getProxyEnabled and a proxyEnabled
   * property change.
   */
  void enableProxies(int port, int socksPort, List<String> bypass);

  void restoreProxies();

  /**
   * Returns <code>true</code> if the macOS proxies have been enabled successfully.
   */
  boolean getProxyEnabled();

  void addPropertyChangeListener(PropertyChangeListener listener);

  /**
   * The returned action's name switches between entering and leaving full screen as the window
   * changes.
   */
  AbstractAction enableFullScreen(Window window, StartupConfiguration settings);

  AppEventRegistration addAppVisibilityListener(AppVisibilityListener listener);

  /**
   * Pass the same registration that addAppVisibilityListener returned.
   */
  void removeAppVisibilityListener(AppEventRegistration registration);
}
