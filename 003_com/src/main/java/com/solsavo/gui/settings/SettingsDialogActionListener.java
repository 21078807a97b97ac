/*
 * Applies the dialog's settings whenever the bound control fires an action, delegating all the
 * work to SettingsDialog.apply and ignoring the event.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SettingsDialogActionListener implements ActionListener {
    private SettingsDialog dialog;

    SettingsDialogActionListener(SettingsDialog settingsDialog) {
        Objects.requireNonNull(settingsDialog);
        this.dialog = settingsDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.apply();
    }
}
