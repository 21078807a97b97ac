/*
 * Keeps a tree-table model built on one root node that subclasses fill with detail rows for the
 * selected model nodes. The helpers below change a parent's children and fire the matching insert
 * or remove event on that same model, so views of the model follow each change.
 */
package com.solsavo.gui.transaction.general;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.TreeTableModel;
import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;

import java.util.Date;
import java.util.List;

public abstract class TransactionDetails {
  protected final ConfiguredFormatter formatter = new ConfiguredFormatter();
  
  protected final DefaultTreeTableNode root = new DefaultTreeTableNode();
  protected final TreeTableModel model = new TreeTableModel(root);

  protected TransactionDetails() {
    super();
  }

  public abstract void refresh();

  public final TreeTableModel getModel() {
    return model;
  }

  public abstract void setTransactions(ModelNode2[] nodes);

  protected final String formatRange(long start, long end) {
    return formatter.formatCompression(start, end);
  }

  protected final String formatDate(Date date) {
    return formatter.formatDateTime(date);
  }
  
  protected final void addChildAfter(DefaultTreeTableNode parent, DefaultTreeTableNode child, DefaultTreeTableNode after) {
    // A node that is already under parent is skipped, so repeated updates neither add a duplicate
    // row nor fire a second insert event.
    if (!parent.contains(child)) {
      parent.insertChildAfter(child, after);
      model.fireNodesInserted(parent.getPath(), new Object[]{child});
    }
  }
  
  protected final void addChild(DefaultTreeTableNode parent, DefaultTreeTableNode child, int index) {
    if (!parent.contains(child)) {
      parent.insert(child, index);
      model.fireNodesInserted(parent.getPath(), new Object[]{child});
    }
  }

  protected final void removeNode(DefaultTreeTableNode node) {
    DefaultTreeTableNode parent = (DefaultTreeTableNode)node.getParent();
    if (parent != null) {
      // The index is read before removal because the removal event must report where the child
      // was; a detached node, or one its parent does not list, changes nothing.
      int index = parent.indexOf(node);
      if (index != -1) {
        parent.remove(index);
        model.fireNodesRemoved(parent.getPath(), new int[]{index}, new Object[]{node});
      }
    }
  }
  
  protected final void setOrRemoveValue(DefaultTreeTableNode parent, DefaultTreeTableNode node, DefaultTreeTableNode after, Object value) {
    // A null value hides the row by removing its node, and a later non-null value puts the node
    // back right after its sibling.
    if (value == null) {
      removeNode(node);
    }
    else {
      node.setValue(value);
      addChildAfter(parent, node, after);
    }
  }

  protected static Object displayValue(Object value) {
    // Null shows as "-", a List is returned unchanged, and any other value becomes its string
    // form.
    if (value == null) {
      return "-";
    }
    else if (value instanceof List) {
      return value;
    }
    else {
      return value.toString();
    }
  }
}
