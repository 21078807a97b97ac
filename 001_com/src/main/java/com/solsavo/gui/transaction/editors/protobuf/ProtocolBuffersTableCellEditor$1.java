package com.solsavo.gui.transaction.editors.protobuf;


import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

class ProtocolBuffersTableCellEditor$1 extends DefaultCellEditor {
    private boolean isStoppingCellEditing = false;
    final ProtocolBuffersTableCellEditor owner;

    ProtocolBuffersTableCellEditor$1(ProtocolBuffersTableCellEditor tableCellEditor, JComboBox jComboBox) {
        this.owner = tableCellEditor;
        super(jComboBox);
    }

    @Override
    public boolean stopCellEditing() {
        // Re-entrancy guard. A nested call made while the outer stop is running returns true
        // without stopping twice.
        if (!this.isStoppingCellEditing) {
            this.isStoppingCellEditing = true;
            try {
                boolean stopCellEditing = super.stopCellEditing();
                this.isStoppingCellEditing = false;
                return stopCellEditing;
            } catch (Throwable th) {
                // The flag is reset on failure too, so later stops are not skipped.
                this.isStoppingCellEditing = false;
                throw th;
            }
        }
        return true;
    }

    @Override
    public Object getCellEditorValue() {
        ProtocolBuffersTableCellEditor$1 editor = (ProtocolBuffersTableCellEditor$1) this;
        boolean isEditable = ((JComboBox) editor.editorComponent).isEditable();
        // Commit text typed into the editable combo box that has not been selected yet
        if (!(isEditable && !java.util.Objects.equals(((JComboBox) editor.editorComponent).getEditor().getItem(), ((JComboBox) editor.editorComponent).getSelectedItem()) ? true : false)) {
            return super.getCellEditorValue();
        }
        ((JComboBox) editor.editorComponent).actionPerformed(new ActionEvent(((JComboBox) editor.editorComponent).getEditor(), 0, ""));
        return super.getCellEditorValue();
    }
}
