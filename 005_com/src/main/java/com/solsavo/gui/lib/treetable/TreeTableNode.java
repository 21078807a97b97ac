/*
 * A tree node that also supplies a value for each table column and finds a child's index.
 */
package com.solsavo.gui.lib.treetable;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public interface TreeTableNode extends TreeNode {

   int indexOf(MutableTreeNode child);

   Object getValueAt(int column);
}
