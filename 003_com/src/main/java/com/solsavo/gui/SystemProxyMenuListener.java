package com.solsavo.gui;

import com.solsavo.ProxySettings;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.sysproxy.SystemProxy;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Handles the system proxy checkbox item. The item's state is always read back from SystemProxy
 * afterwards, so it shows the actual proxy state, not the click.
 */
final class SystemProxyMenuListener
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
   SystemProxyMenuListener(CheckboxMenuItem cmi)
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
    // While off, enabling goes through ProxySettings. While on, the proxy is disabled directly.
    if (!SystemProxy.isEnabled()) {
      // Apply the proxy setting; refresh the menu if that fails
      if (!ProxySettings.applyLinuxProxy()) {
      ProxyMenu.showInactiveProxyError();
    }
    } else {
      SystemProxy.disable();
    }
    cmi.setState(SystemProxy.isEnabled());
  }

}
