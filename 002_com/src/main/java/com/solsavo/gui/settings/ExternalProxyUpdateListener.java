package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ExternalProxyUpdateListener implements ActionListener {
    /*
     * The settings panel to update.
     */
    private ExternalProxySettingsPanel panel;

    ExternalProxyUpdateListener(ExternalProxySettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /*
     * Updates the panel's form on every action.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        // Any action event, whatever its source, refreshes the whole form.
        panel.updateForm();
    }
}
