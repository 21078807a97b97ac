/*
 * Reacts to property changes whose new value is a table cell editor by attaching one
 * TableCellEditorListener, built from the same button and table, to that editor. A null new value
 * is skipped.
 */
package com.solsavo.gui.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

final class CellEditorTracker implements PropertyChangeListener {

    private TableCellEditorListener listener;
    private JButton button;
    private JTable table;

    CellEditorTracker(JButton button, JTable table) {
        this.button = button;
        this.table = table;
        // The listener is created once, so every editor seen receives the same instance.
        listener = new TableCellEditorListener(this, this.button, this.table);
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        TableCellEditor cellEditor = (TableCellEditor) evt.getNewValue();
        if (cellEditor != null) {
            cellEditor.addCellEditorListener(listener);
        }
    }
}
