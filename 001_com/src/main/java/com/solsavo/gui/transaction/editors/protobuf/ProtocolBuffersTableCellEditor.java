/*
 * Edits cells of the Protobuf tree table by switching, per cell, between a text-field editor and a
 * combo-box editor. getTableCellEditorComponent finds the field descriptor for the row, chooses
 * the editor and records it as activeEditor. stopCellEditing and cancelCellEditing then act on
 * that editor and clear it. cellValue keeps the last value, so getCellEditorValue still answers
 * after editing ends, and listeners are attached to both inner editors so events reach the table
 * whichever one is active.
 */
package com.solsavo.gui.transaction.editors.protobuf;

import com.solsavo.gui.transaction.viewers.protobuf.AbstractTreeNode;
import com.solsavo.gui.transaction.viewers.protobuf.PrimitiveNode;
import com.solsavo.gui.transaction.viewers.protobuf.ProtocolBuffersEntryNode;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor.Type;
import com.google.protobuf.Descriptors.FileDescriptor.Syntax;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Cell editor for protocol buffers fields: a combo box for enum and boolean values, a text field otherwise.
 */
@SuppressWarnings("serial")
public class ProtocolBuffersTableCellEditor implements TableCellEditor
{
    /**
     * Combo items for BOOL fields, in the order true, false.
     */
    private static final String[] booleanValues = new String[] {Boolean.TRUE.toString(), Boolean.FALSE.toString()};
    
    private final DefaultCellEditor textEditor = new DefaultCellEditor(new JTextField());

    private final DefaultCellEditor comboEditor = new DefaultCellEditor(new JComboBox())
    {
    };
    
    /**
     * Set for the span of one edit and null between edits.
     */
    private DefaultCellEditor activeEditor = null;
    /**
     * Value given when editing starts, replaced by the committed value after a successful stop.
     */
    private Object cellValue = null;
    
    public ProtocolBuffersTableCellEditor()
    {
        ((JComponent)this.textEditor.getComponent()).setBorder(new LineBorder(Color.black));
        ((JComboBox)this.comboEditor.getComponent()).putClientProperty("JComponent.isCellEditor", Boolean.FALSE);
    }
    
    @Override
    public boolean isCellEditable(final EventObject anEvent)
    {
        // Mouse clicks start editing only on a double click or more; keyboard and programmatic
        // starts are always allowed.
        if (anEvent instanceof MouseEvent)
        {
            if (((MouseEvent)anEvent).getClickCount() >= 2)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public boolean shouldSelectCell(final EventObject anEvent)
    {
        return true;
    }

    @Override
    public Object getCellEditorValue()
    {
        return this.activeEditor != null ? this.activeEditor.getCellEditorValue() : this.cellValue;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column)
    {
        // The column at 0 is the tree column from which we obtain the node
        final AbstractTreeNode node = (AbstractTreeNode) table.getValueAt(row, 0);
        // Both casts below assume the tree layout: a key cell's node has a
        // ProtocolBuffersEntryNode parent, and any other edited cell's node is a PrimitiveNode.
        // Any other node type throws ClassCastException.
        final FieldDescriptor fieldDescriptor;

        if (column == 0)
        {
            // Key column, obtain the field descriptor from the node parent
            fieldDescriptor = ((ProtocolBuffersEntryNode)node.getParent()).getFieldDescriptor();
        }
        else
        {
            // Value column, obtain the field descriptor directly from the primitive node
            fieldDescriptor = ((PrimitiveNode)node).getDescriptor();
        }

        final JComboBox combo = (JComboBox) this.comboEditor.getComponent();

        if (fieldDescriptor.getType() == Type.ENUM)
        {
            // Lists every enum value name in descriptor order; for example, an enum with values
            // A=0 and B=1 yields the items A, B.
            final String[] values = new String[fieldDescriptor.getEnumType().getValues().size()];
            
            for(int i = 0; i < values.length; i++)
            {
                values[i] = fieldDescriptor.getEnumType().getValues().get(i).getName();
            }
            
            combo.setModel(new DefaultComboBoxModel<>(values));
            // The combo accepts typed text only for fields from proto3 files; for proto2 files it
            // is limited to the listed names.
            combo.setEditable(fieldDescriptor.getFile().getSyntax() == Syntax.PROTO3);
            this.activeEditor = this.comboEditor;
        }
        else if (fieldDescriptor.getType() == Type.BOOL)
        {
            combo.setModel(new DefaultComboBoxModel<>(booleanValues));
            combo.setEditable(false);
            this.activeEditor = this.comboEditor;
        }
        else
        {
            this.activeEditor = this.textEditor;
        }

        this.cellValue = value;
        // The chosen DefaultCellEditor builds and returns its own component, seeded with the cell
        // value.
        return this.activeEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
    
    @Override
    public boolean stopCellEditing()
    {
        if (this.activeEditor != null)
        {
            final boolean result = this.activeEditor.stopCellEditing();

            if (result)
            {
                // Captured before activeEditor is cleared, so getCellEditorValue keeps returning
                // the committed value.
                this.cellValue = this.activeEditor.getCellEditorValue();
                this.activeEditor = null;
            }
            
            return result;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void cancelCellEditing()
    {
        if (this.activeEditor != null)
        {
            // cellValue is left at the value editing started with.
            this.activeEditor.cancelCellEditing();
            this.activeEditor = null;
        }
    }

    @Override
    public void addCellEditorListener(final CellEditorListener l)
    {
        // Registering on both inner editors means the listener hears stop and cancel events from
        // whichever editor is active.
        this.textEditor.addCellEditorListener(l);
        this.comboEditor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(final CellEditorListener l)
    {
        this.textEditor.removeCellEditorListener(l);
        this.comboEditor.removeCellEditorListener(l);
    }

}
