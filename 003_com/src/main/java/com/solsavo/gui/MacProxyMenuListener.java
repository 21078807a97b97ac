package com.solsavo.gui;

import com.solsavo.ProxySettings;
import com.solsavo.macos.MacOSManager;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Handles the macOS proxy checkbox item. The item's state is always read back from MacOSManager
 * afterwards, so it shows the actual proxy state, not the click.
 */
final class MacProxyMenuListener
        implements ItemListener
{
  /**
   * Defines a CheckboxMenuItem.
   */
  private CheckboxMenuItem cmi;

  /**
   * Creates a new listener.
   * @param cmi CheckboxMenuItem
   */
   MacProxyMenuListener(CheckboxMenuItem cmi)
  {
    this.cmi = cmi;
  }

  /**
   * {@inheritDoc}
   * Toggles the proxy and updates the menu item state.
   */
  @Override
  public final void itemStateChanged(ItemEvent e)
  {
    // While off, enabling goes through ProxySettings. While on, restoring the saved settings switches it off.
    if (!MacOSManager.getInstance().isProxyEnabled()) {
      ProxySettings.applyMacProxy();
    } else {
      MacOSManager.getInstance().restoreProxies();
    }
    cmi.setState(MacOSManager.getInstance().isProxyEnabled());
  }

}
