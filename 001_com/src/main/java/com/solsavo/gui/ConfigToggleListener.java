/*
 * Binds a checkbox-style control to a configuration option: selecting or deselecting it sets the
 * option's enabled flag, then makes the proxy manager reapply its settings.
 */
package com.solsavo.gui;

import com.solsavo.ProxyManager;
import com.solsavo.config.ConfigOption;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ConfigToggleListener implements ItemListener {
    private ConfigOption   config;
    private ProxyManager   session;
    private ToolbarHost host;

    ConfigToggleListener(ToolbarHost host, ConfigOption config, ProxyManager session) {
        this.host = host;
        this.config = config;
        this.session = session;
    }

    public final void itemStateChanged(ItemEvent e) {
        config.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
        // Runs after the flag is set so that the reapplied settings see the new value.
        session.applyProxySettings();
    }
}
