package com.solsavo.gui;

import com.solsavo.ProxyManager;
import com.solsavo.config.ProxyConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConfigurationToggleListener implements ItemListener {
    private ProxyConfiguration configuration;
    private ProxyManager target;

    ConfigurationToggleListener(ToolbarHost tabFrame, ProxyConfiguration configuration, ProxyManager target) {
        this.configuration = configuration;
        this.target = target;
        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // Any other state change turns SSL proxying off.
        this.configuration.setDecryptSSL(event.getStateChange() == ItemEvent.SELECTED);
        // The proxy manager applies the configuration only after it holds the new state.
        this.target.applyProxyConfiguration();
    }
}
