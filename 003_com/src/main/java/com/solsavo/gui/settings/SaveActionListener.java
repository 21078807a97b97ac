/*
 * Forwards a button action to the settings dialog's save method, passing true on every click
 * whatever the event holds.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SaveActionListener implements ActionListener {

    private SettingsDialog dialog;

    SaveActionListener(SettingsDialog field) {
        this.dialog = Objects.requireNonNull(field);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.save(true);
    }
}
