/*
 * Flips an external proxy configuration's enabled flag on each item event and then has the shared
 * proxy manager reconfigure, so the new flag takes effect.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ExternalProxyConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ConfigToggleListener implements ItemListener {

    ConfigToggleListener(ExternalProxyConfiguration toggleConfig) {
        config = toggleConfig;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        // The flag is inverted rather than read from the event, so the configuration tracks the
        // control only while each state change arrives here exactly once.
        config.setEnabled(!config.isEnabled());
        CharlesContext.getInstance().getProxyManager().reconfigure();
    }

    private ExternalProxyConfiguration config;
}
