/*
 * Keeps a flat tree: each held transaction gets one child node under the root. A map from
 * transaction to node serves removal, size and findPath. Adding appends a node and reloads the
 * whole model, while removing sends a targeted node-removed event. Both end by firing the
 * broadcaster's change notice.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.navigator.ChangeBroadcaster;
import com.solsavo.gui.navigator.TreeSource;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree source listing the transactions that are currently held at a breakpoint.
 */
public class BreakpointsTreeModel extends ChangeBroadcaster<BreakpointTransaction> implements TreeSource {

  private DefaultTreeModel treeModel;
  private BreakpointsTreeBuilder.Root rootNode;

  private final Map<BreakpointTransaction, DefaultMutableTreeNode> nodesByTransaction = new WeakHashMap<>();

  public BreakpointsTreeModel() {
    rootNode = new BreakpointsTreeBuilder.Root(this, this);
    rootNode.setAllowsChildren(true);

    treeModel = new DefaultTreeModel(rootNode);
  }

  @Override
  public final TreeModel getModel() {
    return treeModel;
  }

  public final void addTransaction(BreakpointTransaction transaction) {
    DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(transaction);

    rootNode.add(newNode);
    nodesByTransaction.put(transaction, newNode);

    treeModel.reload();

    fireChanged();
  }

  public final void removeTransaction(BreakpointTransaction transaction) {
    DefaultMutableTreeNode node = nodesByTransaction.remove(transaction);
    // An unknown or already removed transaction changes nothing and fires no notice.
    if (node != null) {
      treeModel.removeNodeFromParent(node);
      scanListeners();
      fireChanged();
    }
  }

  public final boolean isEmpty() {
    return nodesByTransaction.isEmpty();
  }

  public final int size() {
    return nodesByTransaction.size();
  }

  /**
   * Children keep insertion order, so this returns the earliest added transaction still present,
   * or null when there are none.
   */
  public final BreakpointTransaction firstTransaction() {
    if (rootNode.getChildCount() > 0) {
      DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode) rootNode.getChildAt(0);
      return (BreakpointTransaction) firstChild.getUserObject();
    }

    return null;
  }

  @Override
  public final TreePath findPath(Object object) {
    BreakpointTransaction transaction = (BreakpointTransaction) object;
    DefaultMutableTreeNode node = nodesByTransaction.get(transaction);

    // A transaction not in the map gives null instead of a path.
    if (node != null) {
      return new TreePath(node.getPath());
    }

    return null;
  }

}
