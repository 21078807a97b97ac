/*
 * Calls updateForm on the external proxy settings panel for each action event, so any control it
 * listens to triggers a form refresh.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class UpdateFormActionListener implements ActionListener {

    private ExternalProxySettingsPanel panel;

    UpdateFormActionListener(ExternalProxySettingsPanel field) {
        this.panel = Objects.requireNonNull(field);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        panel.updateForm();
    }
}
