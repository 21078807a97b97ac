/*
 * Reports the form panel's current value to the row editor's listener whenever the panel signals a
 * change, so edits flow from the form to the editor as they happen.
 */
package com.solsavo.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.xk72.common.toggle.Toggleable;

final class FormPanelChangeListener implements ChangeListener {
    private AbstractSettingsFormPanel panel;
    private SettingsFormPanelTableRowEditor editor;

    FormPanelChangeListener(SettingsFormPanelTableRowEditor editor, AbstractSettingsFormPanel panel) {
        this.editor = editor;
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent ce) {
        Object object = panel.getValue();
        // Toggleable values are forced on before reporting, so an edited entry ends up enabled.
        if (object instanceof Toggleable) {
            ((Toggleable) object).setEnabled(true);
        }
        // The object passed on is the one returned by getValue, after the Toggleable adjustment
        // above.
        editor.listener.updated(object);
    }
}
