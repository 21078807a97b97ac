/*
 * Windows form of the system-proxy setting. It reads the state from WindowsSystemProxy and
 * forwards that class's enabled changes to its own listeners. It enables through
 * Bootstrap.enableProxy and disables directly.
 */
package com.solsavo;

import com.solsavo.i18n.Messages;
import com.solsavo.windows.WindowsSystemProxy;

final class WindowsProxySetting extends SystemProxySetting {

  WindowsProxySetting() {
    WindowsSystemProxy.addChangeListener("enabled", this::firePropertyChange);
  }

  @Override
  public final boolean isEnabled() {
    return WindowsSystemProxy.isEnabled();
  }

  @Override
  protected final boolean applyEnabled(boolean state) {
    if (state)
      return Bootstrap.enableProxy();
    else {
      WindowsSystemProxy.disable();
      // Disabling always reports success, so only enabling can return false.
      return true;
    }
  }

  @Override
  public final String getDisplayName() {
    return Messages.getString(Strings_.MENU_PROXY_WINDOWS_PROXY);
  }

  @Override
  public final char getMnemonic() {
    return 'w';
  }

}
