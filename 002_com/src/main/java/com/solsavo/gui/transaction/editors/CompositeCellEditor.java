/*
 * Lets one table column edit mixed cell types. It holds a bordered, styled text field editor and a
 * TRUE/FALSE combo box editor. For each edit session it delegates to one of them, chosen by
 * whether the cell value is a Boolean. It keeps the last committed or starting value so the table
 * can still read a result once the session has ended.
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

public final class CompositeCellEditor implements TableCellEditor {

    private final DefaultCellEditor textEditor;
    private final DefaultCellEditor booleanEditor;
    /**
     * Editor for the current session, or null between sessions; every delegating method checks it
     * first.
     */
    private DefaultCellEditor activeEditor;
    /**
     * Value at the start of the session, replaced by the delegate's value when editing stops
     * successfully.
     */
    private Object value;

    public CompositeCellEditor() {
        this.booleanEditor = new DefaultCellEditor(new JComboBox(new Boolean[]{Boolean.TRUE, Boolean.FALSE}));
        this.activeEditor = null;
        this.value = null;

        JTextField textField;
        (textField = new JTextField()).setBorder(new LineBorder(Color.black));
        UIUtils.styleTextField(textField);
        this.textEditor = new DefaultCellEditor(textField);
    }

    /**
     * Mouse events start editing only on a double click, so a single click just selects the row;
     * keyboard and other events, and a null event, always start editing.
     */
    public final boolean isCellEditable(EventObject event) {
        if (event instanceof MouseEvent) {
            if (((MouseEvent) event).getClickCount() >= 2) {
                return true;
            }
            return false;
        }
        return true;
    }

    public final boolean shouldSelectCell(EventObject event) {
        return true;
    }

    /**
     * During a session the live delegate value is returned; afterwards the stored value, which
     * cancelling leaves at the session's starting value.
     */
    public final Object getCellEditorValue() {
        if (activeEditor != null) {
            return activeEditor.getCellEditorValue();
        }
        return value;
    }

    public final Component getTableCellEditorComponent(JTable table, Object value, boolean b, int row, int column) {
        // A Boolean cell gets the combo box, for example true shows TRUE preselected; anything
        // else, including null, gets the text field.
        if (value instanceof Boolean) {
            activeEditor = booleanEditor;
        } else {
            activeEditor = textEditor;
        }
        // Stored before delegating so cancelling and reading the value later still return the
        // original cell value.
        this.value = value;
        return activeEditor.getTableCellEditorComponent(table, value, b, row, column);
    }

    public final boolean stopCellEditing() {
        if (activeEditor != null) {
            boolean stopCellEditing;
            // If the delegate refuses to stop, the session stays active and nothing is copied.
            if (stopCellEditing = activeEditor.stopCellEditing()) {
                value = activeEditor.getCellEditorValue();
                activeEditor = null;
            }
            return stopCellEditing;
        }
        return true;
    }

    public final void cancelCellEditing() {
        if (activeEditor != null) {
            activeEditor.cancelCellEditing();
            activeEditor = null;
        }
    }

    /**
     * Listeners go on both delegates because either may be active, and the table must hear stop or
     * cancel events from whichever one it is.
     */
    public final void addCellEditorListener(CellEditorListener editorListener) {
        this.textEditor.addCellEditorListener(editorListener);
        this.booleanEditor.addCellEditorListener(editorListener);
    }

    public final void removeCellEditorListener(CellEditorListener editorListener) {
        this.textEditor.removeCellEditorListener(editorListener);
        this.booleanEditor.removeCellEditorListener(editorListener);
    }
}
