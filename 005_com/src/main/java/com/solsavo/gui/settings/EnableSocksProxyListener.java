/*
 * On an action, ticks the enable-SOCKS checkbox in the proxies panel and clears the SOCKS host,
 * port and username fields through ProxiesPanel.resetField.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EnableSocksProxyListener implements ActionListener {
    private ProxySettingsPanel.ProxiesPanel proxiesPanel;
    private ProxySettingsPanel panel;

    EnableSocksProxyListener(ProxySettingsPanel.ProxiesPanel proxiesPanel, ProxySettingsPanel panel) {
        this.proxiesPanel = proxiesPanel;
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.proxiesPanel.enableSOCKSProxy.setSelected(true);
        // The fields are reached through the proxies panel's this$0, not through the settings
        // panel held in this listener.
        ProxySettingsPanel.ProxiesPanel.resetField(this.proxiesPanel.this$0.socksHostField);
        ProxySettingsPanel.ProxiesPanel.resetField(this.proxiesPanel.this$0.socksPortField);
        ProxySettingsPanel.ProxiesPanel.resetField(this.proxiesPanel.this$0.socksUsernameField);
    }
}
