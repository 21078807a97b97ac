/*
 * On each change event from the settings dialog, enables the help button only when the current
 * panel returns non-null help.
 */
package com.solsavo.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonEnabler implements ChangeListener {
    private JButton button;
    private SettingsDialog dialog;

    HelpButtonEnabler(SettingsDialog dialog, JButton button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        SettingsPanel panel;
        // When there is no current panel, the button keeps whatever enabled state it already had.
        if ((panel = dialog.currentPanel()) != null) {
            button.setEnabled(panel.getHelp() != null);
        }

    }
}
