/*
 * Calls save(false) on the settings dialog each time the action fires; the event's details are not
 * used.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener implements ActionListener {
    private SettingsDialog dialog;

    SaveActionListener(SettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        dialog.save(false);
    }
}
