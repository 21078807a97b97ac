/*
 * Applies the remote control settings through the panel's applyRemoteControl each time the
 * attached control fires an action.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteControlActionListener implements ActionListener {
    private RemoteControlSettingsPanel panel;

    RemoteControlActionListener(RemoteControlSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.panel.applyRemoteControl();
    }
}
