/*
 * On each change event, reads the form panel's current value and passes it to the row editor's
 * listener.
 */
package com.solsavo.gui.settings;

import com.xk72.common.toggle.Toggleable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EditorValueChangeListener implements ChangeListener {
    private AbstractSettingsFormPanel panel;
    private SettingsFormPanelTableRowEditor editor;

    EditorValueChangeListener(SettingsFormPanelTableRowEditor editor, AbstractSettingsFormPanel panel) {
        this.editor = editor;
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        Object value = this.panel.getValue();
        // A Toggleable value is switched on before it is passed along, so editing a disabled entry
        // enables it; other value types pass through unchanged.
        if (value instanceof Toggleable) {
            ((Toggleable) value).setEnabled(true);
        }

        // The editor's listener field is read at event time and must already be set.
        this.editor.listener.updated(value);
    }
}
