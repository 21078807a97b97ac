/*
 * Menu toggle for the Windows system proxy. Its state is read live from WindowsProxyManager, and
 * an enabled change there fires again as this item's property change. Enabling pushes the
 * configured ports through ProxySettings.applyWindowsProxy. Disabling turns the system proxy off
 * and reports success.
 */
package com.solsavo;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.windows.WindowsProxyManager;

final class WindowsProxyMenuItem extends PlatformSupport {
  WindowsProxyMenuItem() {
    WindowsProxyManager.addPropertyListener("enabled", this::firePropertyChanged);
  }

  @Override
  public final boolean isEnabled() {
    return WindowsProxyManager.isProxyEnabled();
  }

  @Override
  protected final boolean applyEnabled(boolean enabled) {
    if (enabled) {
      return ProxySettings.applyWindowsProxy();
    } else {
      WindowsProxyManager.disableProxy();
      return true;
    }
  }

  @Override
  public final String getDisplayName() {
    return BundleUtils.getString(Strings_.MENU_PROXY_WINDOWS_PROXY);
  }

  @Override
  public final char getShortcutKey() {
    return 'w';
  }
}
