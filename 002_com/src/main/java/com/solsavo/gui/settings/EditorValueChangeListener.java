package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EditorValueChangeListener implements ChangeListener {
    /*
     * The form panel whose value is being edited.
     */
    private AbstractSettingsFormPanel panel;
    private SettingsFormPanelTableRowEditor editor;

    EditorValueChangeListener(SettingsFormPanelTableRowEditor editor, AbstractSettingsFormPanel panel) {
        // The panel is not null-checked, unlike the editor.
        this.panel = panel;

        Objects.requireNonNull(editor);
        this.editor = editor;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // The value is flagged as changed before it is handed on, so the edit listener receives it
        // already marked.
        Object value = panel.getValue();

        /*
         * Mark the value as changed.
         */
        if (value instanceof com.xk72.common.toggle.Toggleable) {
            ((com.xk72.common.toggle.Toggleable) value).setEnabled(true);
        }

        /*
         * Pass the new value on to the editor's edit listener.
         */
        editor.editListener.updated(value);
    }
}
