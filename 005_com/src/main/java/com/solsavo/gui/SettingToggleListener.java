/*
 * Writes a toolbar toggle's selection into a boolean setting and then has the proxy manager
 * refresh.
 */
package com.solsavo.gui;

import com.solsavo.ProxyManager;
import com.solsavo.config.BooleanSetting;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SettingToggleListener implements ItemListener {
    private BooleanSetting setting;
    private ProxyManager session;
    private FrameToolBar context;

    SettingToggleListener(FrameToolBar toolBar, BooleanSetting booleanSetting, ProxyManager proxyManager) {
        this.context = toolBar;
        this.setting = booleanSetting;
        this.session = proxyManager;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        this.setting.setValue(event.getStateChange() == ItemEvent.SELECTED);
        // The refresh runs after the value is set, so it sees the new value.
        this.session.refresh();
    }
}
