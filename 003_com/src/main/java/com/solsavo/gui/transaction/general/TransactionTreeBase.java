/*
 * Provides the shared tree-table plumbing for transaction trees: one root node wrapped in a
 * TreeTableModel, plus a formatter for dates and durations. Subclasses fill the tree through
 * setTransactions and refresh. The insert and remove helpers edit a node first and then fire the
 * matching model event with the parent's path, so changes made through them reach the model's
 * listeners.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;

import java.util.Date;
import java.util.List;

public abstract class TransactionTreeBase {

    protected final ConfiguredFormatter formatter;
    protected final DefaultTreeTableNode rootNode;
    protected final TreeTableModel treeTableModel;

    protected TransactionTreeBase() {
        this.formatter = new ConfiguredFormatter();
        this.rootNode = new DefaultTreeTableNode();
        this.treeTableModel = new TreeTableModel(rootNode);
    }

    public abstract void refresh();

    public final TreeTableModel getTreeTableModel() {
        return treeTableModel;
    }

    public abstract void setTransactions(ModelNode2[] transactions);

    protected final String formatDuration(long duration, long unit) {
        return formatter.formatCompression(duration, unit);
    }

    protected final String formatDate(Date date) {
        return formatter.formatDateTime(date);
    }

    /**
     * A child already under the parent is left where it is and no event fires, so a repeated call
     * does nothing and does not move the node.
     */
    protected final void insertChildAfter(final DefaultTreeTableNode parent, final DefaultTreeTableNode child, final DefaultTreeTableNode childAfter) {
        if (!parent.contains(child)) {
            parent.insertChildAfter(child, childAfter);
            treeTableModel.fireNodesInserted(parent.getPath(), new Object[]{child});
        }
    }

    protected final void insertChildAt(final DefaultTreeTableNode parent, final DefaultTreeTableNode child, int insertionPoint) {
        if (!parent.contains(child)) {
            parent.insert(child, insertionPoint);
            treeTableModel.fireNodesInserted(parent.getPath(), new Object[]{child});
        }
    }

    /**
     * A node with no parent, or one its parent does not list, is ignored.
     */
    protected final void removeNode(final DefaultTreeTableNode node) {
        final DefaultTreeTableNode parent = (DefaultTreeTableNode) node.getParent();
        if (parent != null) {
            // The index is read before removal because the removed event must report the position
            // the node held, and indexOf would not find the node afterwards.
            final int insertionPoint = parent.indexOf(node);
            if (insertionPoint != -1) {
                parent.remove(insertionPoint);
                treeTableModel.fireNodesRemoved(parent.getPath(), new int[]{insertionPoint}, new Object[]{node});
            }
        }
    }

    /**
     * A null value takes the child out of the tree, so the row exists only while it has something
     * to show. For a child that is already present, only its value changes and no inserted event
     * fires.
     */
    protected final void insertChildWithValue(final DefaultTreeTableNode parent, final DefaultTreeTableNode child, final DefaultTreeTableNode after, final Object value) {
        if (value == null) {
            removeNode(child);
        } else {
            child.setValue(value);
            insertChildAfter(parent, child, after);
        }
    }

    /**
     * Null becomes a dash, a List comes back unchanged, and anything else becomes its toString
     * text; for example, 42 gives "42".
     */
    protected static Object toDisplayValue(Object value) {
        if (value == null) {
            return "-";
        } else if (value instanceof List) {
            return value;
        }
        return value.toString();
    }

}
