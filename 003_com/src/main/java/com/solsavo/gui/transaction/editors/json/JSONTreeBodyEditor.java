/*
 * Editable tree view of a JSON body. createErrorViewer wires a tree table over
 * EditableJSONTreeTableModel with drag-and-drop, a centred key editor, and a value editor that
 * quotes strings. It also adds expansion of inserted nodes, Delete/Backspace removal and Enter to
 * edit. Edits, drops and deletions all act on the model's nodes. onDeselect ends any edit and
 * serialises the model's root back into the transaction body, so leaving the view is the step that
 * saves.
 */
package com.solsavo.gui.transaction.editors.json;

import com.solsavo.gui.lib.treetable.ConsumerMouseListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.json.JSONArrayNode;
import com.solsavo.gui.transaction.viewers.json.JsonTreeNode;
import com.solsavo.gui.transaction.viewers.json.JsonObjectNode;
import com.solsavo.gui.transaction.viewers.json.PrimitiveValueNode;
import com.solsavo.gui.transaction.viewers.json.JSONViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.json.JsonUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.tree.TreePath;

import lombok.SneakyThrows;

import org.eclipse.jdt.annotation.NonNull;
import org.json.JSONObject;

public class JSONTreeBodyEditor extends JSONViewer {

    /**
     * Builds the editable viewer for the body; any exception while building, including from
     * parseBody, is rethrown wrapped in TransactionViewerException.
     */
    @Override
    protected final TreeTableViewer createErrorViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side, String body) throws TransactionViewerException {
        try {
            JTreeTable treeTable = this.createTreeTable(new EditableJSONTreeTableModel(parseBody(body)));
            treeTable.setTransferHandler(new JSONTransferHandler());
            
            // do not auto start editing
            treeTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
            createPopupMenu(treeTable);

            // update the default cell editor - used for the key column
            {
                JTextField field = new JTextField();
                field.setBorder(new LineBorder(Color.black));
                field.setHorizontalAlignment(JTextField.CENTER);
                field.setOpaque(true);
                UIUtils.styleTextField(field);

                // Key edits made here are trimmed and validated by the model's setValueAt when
                // committed.
                treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(field));
            }

            // update the value cell editor - used for the value column to quote strings that would not parse back to themselves
            {
                JTextField field = new JTextField();
                field.setBorder(new LineBorder(Color.black));
                UIUtils.styleTextField(field);

                treeTable.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(field) {
                    @Override
                    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                        // Column 1 holds the type name, so only string values are examined before
                        // editing starts. If, say, the text 123 parses to a number, the editor
                        // shows it quoted as "123"; committing it unchanged then parses back to
                        // the string 123 rather than a number.
                        if (column == 2 && "String".equals(table.getValueAt(row, 1))) {
                            String strVal = (String) value;
                            if (strVal.equals(JsonUtils.parseValue(strVal)) == false) {
                                // need to escape the string
                                value = JSONObject.quote((String) value);
                            }
                        }
                            
                        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
                    }
                });
            }

            // listen for insert events occurring in the tree - expand the parent nodes
            treeTable.getTreeTableModel().addTreeModelListener(new ExpandInsertedNodesListener(treeTable));

            // add ability to delete selected nodes with the delete key
            {
                // Each selected node is removed in turn; with no selection the action does
                // nothing.
                Action deleteNodeAction = new AbstractAction() {

					@Override
                    public void actionPerformed(ActionEvent event) {
                        TreePath[] selectedPaths;
                        if ((selectedPaths = treeTable.getTree().getSelectionPaths()) != null) {
                            for (TreePath path : selectedPaths) {
                                ((JsonTreeNode)path.getLastPathComponent()).remove();
                            }
                        }
                    }
                };

                // Both keys map to one action name, so either removes the selected nodes.
                treeTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
                treeTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("BACK_SPACE"), "delete");
                treeTable.getActionMap().put("delete", deleteNodeAction);
            }

            // add ability to edit selected cell with the enter key
            {
                Action editCellAction = new AbstractAction() {

					@Override
                    public void actionPerformed(ActionEvent e) {
                        int row = treeTable.getSelectedRow();
                        if (row >= 0) {
                            // Enter always targets the value column of the selected row; for
                            // containers isCellEditable refuses, so no editor opens.
                            treeTable.editCellAt(row, 2);
                        }
                    }
                };

                // Replaces any Enter binding already in this input map.
                treeTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "edit");
                treeTable.getActionMap().put("edit", editCellAction);
            }
            
            // An edit in progress is ended when focus leaves the table instead of staying open.
            TableUtils.enableTerminateEditOnFocusLost(treeTable);

            return new TreeTableViewer(transaction, side, treeTable);
        } catch (Exception exception) {
            throw new TransactionViewerException(exception);
        }
    }
    
    @Override
    protected final boolean onDeselect(boolean appliesToHeaders, @NonNull TreeTableViewer viewer) {
    	TreeTableViewer treeTableViewer = viewer;
        TableUtils.stopEditingRecursively((Container) treeTableViewer.getTreeTable());

        // Objects and arrays are unwrapped to their backing structures and primitives to their
        // display text; String.valueOf then produces the body, and any other root type is
        // converted as is.
        Object obj = ((EditableJSONTreeTableModel)treeTableViewer.getTreeTable().getTreeTableModel()).getRoot();
        
        if (obj instanceof JsonObjectNode) {
            obj = ((JsonObjectNode)obj).getObject();
        } else if (obj instanceof JSONArrayNode) {
            obj = ((JSONArrayNode)obj).getArray();
        } else if (obj instanceof PrimitiveValueNode) {
            obj = ((PrimitiveValueNode)obj).getDisplayValue();
        }
        
        String bodyText = String.valueOf(obj);
        
        setBodyText(treeTableViewer.getTransaction(), treeTableViewer.getSide(), bodyText);
        return true;
    }
	
    @Override
    protected final TransactionViewerPopupMenu createPopupMenu(@NonNull TreeTableViewer viewer) {
        TreeTableViewer treeTableViewer = viewer;
    	return new JSONEditorPopupMenu(treeTableViewer.getTransaction(), treeTableViewer.getTreeTable());
    }
}
