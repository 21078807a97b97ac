/*
 * Watches the table's cell editor property and hooks an EditorStopListener onto each editor as it
 * is installed. The button and table stay package-visible so that listener, which is given this
 * attacher, can reach them.
 */
package com.solsavo.gui.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

final class CellEditorAttacher implements PropertyChangeListener {

    final JButton button;
    final JTable table;

    private EditorStopListener editorListener;

    CellEditorAttacher(final JButton b, final JTable t) {
        button = b;
        table = t;
        editorListener = new EditorStopListener(this);
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent event) {
        final TableCellEditor editor = (TableCellEditor)event.getNewValue();
        // The new value is null when an edit ends and the editor is removed, leaving nothing to
        // attach to.
        if (editor != null) {
            editor.addCellEditorListener(editorListener);
        }
    }
}
