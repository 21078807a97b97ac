/*
 * Handles an action by turning on the SOCKS-enable checkbox of a ProxiesPanel and then passing the
 * owner's windowsPanel, macOsPanel and mozillaFirefoxPanel, one after another, to that panel's
 * selectSocksProxy.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxiesSocksEnableListener implements ActionListener
{
  private ProxySettingsPanel$ProxiesPanel proxiesPanel;
  private ProxySettingsPanel proxySettingsPanel;
  
  ProxiesSocksEnableListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel proxySettingsPanel)
  {
    this.proxiesPanel = proxiesPanel;
    this.proxySettingsPanel = proxySettingsPanel;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    // The checkbox is set before the three panels are handed over; setSelected on a box that is
    // already checked changes nothing.
    proxiesPanel.enableSOCKSProxy.setSelected(true);
    proxiesPanel.selectSocksProxy(proxiesPanel.owner.windowsPanel);
    proxiesPanel.selectSocksProxy(proxiesPanel.owner.macOsPanel);
    proxiesPanel.selectSocksProxy(proxiesPanel.owner.mozillaFirefoxPanel);
  }
}
