/*
 * Menu toggle for the macOS system proxy. Its state is read live from MacOSManager, and a
 * proxyEnabled change there fires again as this item's property change. Enabling applies the
 * configured ports through ProxySettings.applyMacProxy. Disabling restores the earlier proxies and
 * reports success.
 */
package com.solsavo;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.macos.MacOSManager;

final class MacProxyMenuItem extends PlatformSupport {

  MacProxyMenuItem() {
    MacOSManager.getInstance().addNamedPropertyChangeListener("proxyEnabled", this::firePropertyChanged);
  }

  @Override
  public final boolean isEnabled() {
    return MacOSManager.getInstance().isProxyEnabled();
  }

  @Override
  protected final boolean applyEnabled(boolean enabled) {
    if (enabled) {
      return ProxySettings.applyMacProxy();
    } else {
      MacOSManager.getInstance().restoreProxies();
      return true;
    }
  }

  @Override
  public final String getDisplayName() {
    return BundleUtils.getString(Strings_.MENU_PROXY_MACOS_PROXY);
  }

  @Override
  public final char getShortcutKey() {
    return 'm';
  }
}
