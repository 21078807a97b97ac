/*
 * Passes edits from a settings form panel to its table row editor. Each change reads the form's
 * current value, switches it on when it is Toggleable, and hands it to the editor's listener.
 */
package com.solsavo.gui.settings;

import com.xk72.common.toggle.Toggleable;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FormEditorChangeListener implements ChangeListener {
    private AbstractSettingsFormPanel panel;
    private SettingsFormPanelTableRowEditor editor;

    FormEditorChangeListener(SettingsFormPanelTableRowEditor settingsFormPanelTableRowEditor, AbstractSettingsFormPanel abstractSettingsFormPanel) {
        this.panel = abstractSettingsFormPanel;
        Objects.requireNonNull(settingsFormPanelTableRowEditor);
        this.editor = settingsFormPanelTableRowEditor;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        Object value;
        // Editing a row marks a toggleable value as enabled; a null value fails instanceof and is
        // passed on unchanged.
        if ((value = this.panel.getValue()) instanceof Toggleable) {
            ((Toggleable) value).setEnabled(true);
        }

        this.editor.listener.updated(value);
    }
}
