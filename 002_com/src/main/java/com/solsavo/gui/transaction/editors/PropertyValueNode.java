/*
 * Tree-table node for the authorization editor. It makes the value column of property rows
 * editable and writes edits into those rows.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.gui.lib.treetable.TreeTableNode;
import com.solsavo.gui.transaction.viewers.lib.PropertyTreeTableNode;

final class PropertyValueNode extends TreeTableNode
{
    PropertyValueNode(AuthorizationEditor model, Object userObject) {
        super(userObject);
    }

    @Override
    public final boolean isCellEditable(Object node, int column) {
        // Only column 1 of property rows is opened for editing here; every other cell falls back
        // to the base rule.
        if (node instanceof PropertyTreeTableNode && column == 1) {
            return true;
        }
        return super.isCellEditable(node, column);
    }

    @Override
    public final void setValueAt(Object value, Object node, int column) {
        // Values for nodes that are not property rows are discarded.
        if (node instanceof PropertyTreeTableNode) {
            try {
                // writeValue can throw EditorException without declaring it
                if (false) {
                    throw (EditorException) null;
                }
                ((PropertyTreeTableNode) node).writeValue(value);
            } catch (EditorException ignored) {
            }
        }
    }
}
