/*
 * Table cell editor that switches per cell between a true/false combo box for Boolean values and a
 * bordered text field for anything else. getTableCellEditorComponent picks the active delegate,
 * and stop and cancel forward to it and then clear it. The last committed value is kept so it can
 * still be read after editing ends. Listeners are registered on both delegates, so the table hears
 * whichever one is active.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.utils.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public final class DelegatingCellEditor implements TableCellEditor {
    private final DefaultCellEditor textEditor;
    private final DefaultCellEditor comboEditor;
    /**
     * Set only while a cell is being edited; null otherwise.
     */
    private DefaultCellEditor activeEditor;
    /**
     * Holds the cell's value from when editing started, replaced by the delegate's value after a
     * successful stop.
     */
    private Object value;

    public DelegatingCellEditor() {
        this.comboEditor = new DefaultCellEditor(new JComboBox(new Boolean[]{Boolean.TRUE, Boolean.FALSE}));
        this.activeEditor = null;
        this.value = null;
        final JTextField component = new JTextField();
        component.setBorder(new LineBorder(Color.black));
        UIUtils.styleTextField(component);
        this.textEditor = new DefaultCellEditor(component);
    }

    @Override
    public final boolean isCellEditable(final EventObject eventObject) {
        if (eventObject instanceof MouseEvent) {
            // A mouse click starts editing only on a double click or more; any other event,
            // including null, starts it at once.
            return ((MouseEvent) eventObject).getClickCount() >= 2;
        }
        return true;
    }

    @Override
    public final boolean shouldSelectCell(final EventObject eventObject) {
        return true;
    }

    @Override
    public final Object getCellEditorValue() {
        if (this.activeEditor != null) {
            return this.activeEditor.getCellEditorValue();
        }
        return this.value;
    }

    @Override
    public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // A Boolean cell uses the combo box; null or any other value uses the text field.
        if (value instanceof Boolean) {
            this.activeEditor = this.comboEditor;
        } else {
            this.activeEditor = this.textEditor;
        }
        this.value = value;
        return this.activeEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public final boolean stopCellEditing() {
        if (this.activeEditor != null) {
            final boolean stopCellEditing = this.activeEditor.stopCellEditing();
            if (stopCellEditing) {
                // The committed value is saved before the delegate is dropped, so later
                // getCellEditorValue calls still return it.
                this.value = this.activeEditor.getCellEditorValue();
                this.activeEditor = null;
            }
            return stopCellEditing;
        }
        // With no edit in progress there is nothing to commit, so stopping succeeds.
        return true;
    }

    @Override
    public final void cancelCellEditing() {
        if (this.activeEditor != null) {
            this.activeEditor.cancelCellEditing();
            this.activeEditor = null;
        }
    }

    @Override
    public final void addCellEditorListener(final CellEditorListener cellEditorListener) {
        this.textEditor.addCellEditorListener(cellEditorListener);
        this.comboEditor.addCellEditorListener(cellEditorListener);
    }

    @Override
    public final void removeCellEditorListener(final CellEditorListener cellEditorListener) {
        this.textEditor.removeCellEditorListener(cellEditorListener);
        this.comboEditor.removeCellEditorListener(cellEditorListener);
    }
}
