/*
 * Edits protobuf tree rows by choosing, on each edit, between a plain text-field editor and a
 * combo-box editor, based on the field type of the row. getTableCellEditorComponent picks the
 * active editor, and getCellEditorValue, stopCellEditing and cancelCellEditing forward to it. The
 * last committed value is kept in value once editing stops. Listeners go to both inner editors, so
 * they hear whichever one is active. The nested combo editor commits text typed into an editable
 * combo before its value is read.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.gui.transaction.viewers.protobuf.AbstractProtobufNode;
import com.solsavo.gui.transaction.viewers.protobuf.PrimitiveNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

public class ProtocolBuffersTableCellEditor implements TableCellEditor {

    /**
     * The strings offered for BOOL fields, built with Boolean.toString so they are "true" and
     * "false".
     */
    private static final String[] BOOLEAN_CHOICES = { Boolean.TRUE.toString(), Boolean.FALSE.toString() };
    
    private final DefaultCellEditor textEditor = new DefaultCellEditor(new JTextField());
    private final DefaultCellEditor comboEditor = new ComboCellEditor(this, new JComboBox<>());
    
    /**
     * Null between edits. It is set when editing starts and cleared when a stop succeeds or a
     * cancel runs.
     */
    @SuppressWarnings("null")
    private DefaultCellEditor activeEditor = null; 
    
    /**
     * Holds the value given when editing starts and, after a successful stop, the committed value.
     * It is returned while no inner editor is active.
     */
    @SuppressWarnings("null")
    private Object value = null;

    public ProtocolBuffersTableCellEditor() {
        ((JComponent)this.textEditor.getComponent()).setBorder(new LineBorder(Color.black));
        ((JComboBox<?>)this.comboEditor.getComponent()).putClientProperty("JComponent.isCellEditor", Boolean.FALSE);
    }

    @Override
    public boolean isCellEditable(final EventObject event) {
        // Mouse events start editing only on a double click or more. Keyboard and other events
        // start it at once.
        if (event instanceof MouseEvent) {
            if (((MouseEvent)event).getClickCount() >= 2) {
                return true;
            }
            else {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean shouldSelectCell(final EventObject event) {
        return true;
    }

    @SuppressWarnings("null")
    @Override
    public Object getCellEditorValue() {
        if (activeEditor != null) {
            return activeEditor.getCellEditorValue();
        }
        return this.value;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {
        // The node always comes from column 0 of the edited row. For column 0, the descriptor is
        // the parent message node's key descriptor, so the parent must be a ProtobufMessageNode.
        // Other columns need the node to be a PrimitiveNode, or the cast throws
        // ClassCastException.
        final AbstractProtobufNode node = (AbstractProtobufNode)table.getValueAt(row, 0);
        final FieldDescriptor descriptor;
        if (column == 0) {
            descriptor = ((ProtobufMessageNode)node.getParent()).getKeyDescriptor();
        }
        else {
            descriptor = ((PrimitiveNode)node).getDescriptor();
        }
        final JComboBox<String> combo = (JComboBox<String>)this.comboEditor.getComponent();
        // Enum fields list their value names in declared order; an enum with values A and B gives
        // the choices A, B. Free text may be typed only when the field's file uses proto3 syntax.
        if (descriptor.getType() == FieldDescriptor.Type.ENUM) {
            final List<EnumValueDescriptor> values = descriptor.getEnumType().getValues();
            final String[] names = new String[values.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = values.get(i).getName();
            }
            combo.setModel(new DefaultComboBoxModel<>(names));
            combo.setEditable(descriptor.getFile().getSyntax() == FileDescriptor.Syntax.PROTO3);
            activeEditor = comboEditor;
        }
        else if (descriptor.getType() == FieldDescriptor.Type.BOOL) {
            combo.setModel(new DefaultComboBoxModel<>(BOOLEAN_CHOICES));
            combo.setEditable(false);
            activeEditor = comboEditor;
        }
        else {
            activeEditor = textEditor;
        }

        // Kept so getCellEditorValue still has the starting value if editing is cancelled.
        this.value = value;

        return activeEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @SuppressWarnings("null")
    @Override
    public boolean stopCellEditing() {
        // On success the value is captured before activeEditor is cleared, so later
        // getCellEditorValue calls still return it. If the inner editor refuses, it stays active
        // and false is returned. With no active editor there is nothing to stop and true is
        // returned.
        if (activeEditor != null) {
            final boolean stopped = activeEditor.stopCellEditing();
            if (stopped) {
                this.value = activeEditor.getCellEditorValue();
                activeEditor = null;
            }
            return stopped;
        }
        return true;
    }

    @Override
    public void cancelCellEditing() {
        if (activeEditor != null) {
            // Cancel leaves value untouched, so it still holds the value from when editing
            // started.
            activeEditor.cancelCellEditing();
            activeEditor = null;
        }
    }

    @Override
    public void addCellEditorListener(final CellEditorListener listener) {
        // Both inner editors get the listener because either may become active on the next edit.
        this.textEditor.addCellEditorListener(listener);
        this.comboEditor.addCellEditorListener(listener);
    }

    @Override
    public void removeCellEditorListener(final CellEditorListener listener) {
        this.textEditor.removeCellEditorListener(listener);
        this.comboEditor.removeCellEditorListener(listener);
    }

    static class ComboCellEditor extends DefaultCellEditor {
        private boolean isStoppingCellEditing = false;
        final ProtocolBuffersTableCellEditor owner;

        ComboCellEditor(ProtocolBuffersTableCellEditor tableCellEditor, JComboBox jComboBox) {
            this.owner = tableCellEditor;
            super(jComboBox);
        }

        @Override
        public boolean stopCellEditing() {
            // Guards against re-entry. A nested call during a stop returns true without stopping
            // again. The flag is reset on both normal return and exception, so a failed stop does
            // not block later ones.
            if (!this.isStoppingCellEditing) {
                this.isStoppingCellEditing = true;
                try {
                    boolean stopCellEditing = super.stopCellEditing();
                    this.isStoppingCellEditing = false;
                    return stopCellEditing;
                } catch (Throwable th) {
                    this.isStoppingCellEditing = false;
                    throw th;
                }
            }
            return true;
        }

        @Override
        public Object getCellEditorValue() {
            ComboCellEditor editor = (ComboCellEditor) this;
            boolean isEditable = ((JComboBox) editor.editorComponent).isEditable();
            // Commit text typed into the editable combo box that has not been selected yet
            if (!(isEditable && !java.util.Objects.equals(((JComboBox) editor.editorComponent).getEditor().getItem(), ((JComboBox) editor.editorComponent).getSelectedItem()) ? true : false)) {
                return super.getCellEditorValue();
            }
            ((JComboBox) editor.editorComponent).actionPerformed(new ActionEvent(((JComboBox) editor.editorComponent).getEditor(), 0, ""));
            return super.getCellEditorValue();
        }
    }
}
