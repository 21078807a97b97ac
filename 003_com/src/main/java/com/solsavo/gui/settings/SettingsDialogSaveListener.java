/*
 * Action handler that calls the settings dialog's save with the argument false each time it fires.
 * The dialog must be non-null at construction.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SettingsDialogSaveListener implements ActionListener {

    private SettingsDialog dialog;

    SettingsDialogSaveListener(SettingsDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.dialog.save(false);
    }
}
