package com.solsavo.gui.transaction.diff;

import com.solsavo.gui.lib.treetable.TreeTableModel2;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Wrapper class for tree structure. This is necessary because the differ needs
 * a contiguous list of the parsed tree and we need to keep track of the original parent
 * ignoring any added holes.
 */
public final class DiffNode {
  @Getter
  final Object node;
  @Getter
  private final DiffNode parent;
  @Getter
  final int depth;
  private final int childIndex;
  @Getter
  final Object[] values;

  /**
   * Every column value is read from treeModel once, here, so the diff compares the values as they
   * were when the tree was flattened.
   */
  private DiffNode(Object node, DiffNode parent, int childIndex, TreeTableModel2 treeModel) {
    this.node = node;
    this.parent = parent;
    this.childIndex = childIndex; // Index in the parent (-1 for root)
    // The root has depth 0 and each child one more; DiffTreeTableModel compares these depths
    // between adjacent rows to decide where holes go.
    depth = parent == null ? 0 : parent.depth + 1;
    int colNumber = treeModel.getColumnCount();
    values = new Object[colNumber];
    for (int i = 0; i < colNumber; i++) {
      values[i] = treeModel.getValueAt(node, i);
    }
  }

  /**
   * @return The rows representing the nodes found in a TreeTableModel
   */
  public static List<DiffNode> flatten(TreeTableModel2 treeModel) {
    List<DiffNode> rows = new ArrayList<>();
    Object root = treeModel.getRoot();
    collectRows(new DiffNode(root, null, -1, treeModel), rows, treeModel);
    return rows;
  }

  /**
   * This is a pre-order walk: a node is added before all of its descendants, so each subtree is a
   * contiguous run of rows. DiffTreeTableModel relies on this order.
   */
  private static void collectRows(DiffNode parent, List<DiffNode> rows, TreeTableModel2 treeModel) {
    // Add parent to rows
    rows.add(parent);
    // Recurse into the children
    int childNumber = treeModel.getChildCount(parent.node);
    for (int i = 0; i < childNumber; i++) {
      Object child = treeModel.getChild(parent.node, i);
      DiffNode childLine = new DiffNode(child, parent, i, treeModel);
      collectRows(childLine, rows, treeModel); // recurse
    }
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(node);
    sb.append(':');
    for (int i = 0; i < values.length; i++) {
      sb.append(values[i]);
      if (i + 1 < values.length) {
        sb.append(',');
      }
    }
    return sb.toString();
  }


}
