/*
 * Turns on the SOCKS proxy option and selects the SOCKS proxy in the Windows, macOS and Firefox
 * panels in one action.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class EnableSocksActionListener implements ActionListener {

    private ProxySettingsPanel.ProxiesPanel proxiesPanel;

    EnableSocksActionListener(ProxySettingsPanel.ProxiesPanel field) {
        this.proxiesPanel = Objects.requireNonNull(field);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        proxiesPanel.enableSOCKSProxy.setSelected(true);
        // The three panels are reached through the proxies panel's settingsPanel, and each goes
        // through the same static helper.
        ProxySettingsPanel.ProxiesPanel.selectSocksProxy(proxiesPanel.settingsPanel.windowsPanel);
        ProxySettingsPanel.ProxiesPanel.selectSocksProxy(proxiesPanel.settingsPanel.macOSXPanel);
        ProxySettingsPanel.ProxiesPanel.selectSocksProxy(proxiesPanel.settingsPanel.firefoxPanel);
    }
}
