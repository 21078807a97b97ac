/*
 * Delegates every action on the watched control to the remote control panel, which recomputes
 * whether anonymous access is enabled; the event itself is ignored.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class RemoteControlActionListener implements ActionListener {
    private RemoteControlSettingsPanel panel;

    RemoteControlActionListener(RemoteControlSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        this.panel.updateAnonymousAccessEnabled();
    }
}
