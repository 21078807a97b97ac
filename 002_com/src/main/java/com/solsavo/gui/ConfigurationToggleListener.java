package com.solsavo.gui;

import com.solsavo.ChangeTarget;
import com.solsavo.config.ProxyConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConfigurationToggleListener implements ItemListener {
    private ProxyConfiguration configuration;
    private ChangeTarget target;

    ConfigurationToggleListener(TabFrame tabFrame, ProxyConfiguration configuration, ChangeTarget target) {
        this.configuration = configuration;
        this.target = target;
        Objects.requireNonNull(tabFrame);
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // 1 is ItemEvent.SELECTED; any other state change disables the configuration.
        this.configuration.setEnabled(event.getStateChange() == 1);
        // The target is notified only after the configuration holds the new state.
        this.target.configurationChanged();
    }
}
