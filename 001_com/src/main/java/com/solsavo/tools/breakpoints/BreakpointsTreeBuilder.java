/*
 * Keeps breakpoints as direct children of one root node in a Swing tree model, in the order they
 * were added. A map from each breakpoint to its node serves lookup and removal. Every add, and
 * each remove that finds a node, refreshes all registered Refreshable listeners. size and isEmpty
 * count the map, while firstBreakpoint and getLast read the root's children.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.gui.navigator.Refreshable;
import com.solsavo.gui.navigator.TreeSource;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class BreakpointsTreeBuilder implements TreeSource<Breakpoint> {

   private DefaultTreeModel treeModel;
   private DefaultMutableTreeNode rootNode;
   /**
    * Keys are held weakly, so an entry can disappear once nothing else references its breakpoint.
    * Breakpoint does not override equals, so keys match by identity.
    */
   private final Map<Breakpoint, DefaultMutableTreeNode> nodesByBreakpoint = new WeakHashMap<>();
   /**
    * refreshAll walks a snapshot of this list, so a listener added during a refresh does not
    * disturb the loop.
    */
   private final List<Refreshable<Breakpoint>> listeners = new CopyOnWriteArrayList<>();

   public BreakpointsTreeBuilder() {
      // The root always shows as a folder, even with no breakpoints
      this.rootNode = new DefaultMutableTreeNode(this) {
         @Override
         public boolean isLeaf() {
            return false;
         }
      };
      this.rootNode.setAllowsChildren(true);
      this.treeModel = new DefaultTreeModel(this.rootNode);
   }

   @Override
   public final TreeModel getModel() {
      return this.treeModel;
   }

   public final void addBreakpoint(Breakpoint breakpoint) {
      DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(breakpoint);
      this.rootNode.add(newNode);
      // Adding the same breakpoint twice creates a second node, and the map then points only to
      // the newer one.
      this.nodesByBreakpoint.put(breakpoint, newNode);
      // The whole tree view is reloaded before the navigators refresh.
      this.treeModel.reload();
      this.refreshAll();
   }

   public final void removeBreakpoint(Breakpoint breakpoint) {
      // A breakpoint that is not in the map is ignored, and no refresh happens.
      DefaultMutableTreeNode node = this.nodesByBreakpoint.remove(breakpoint);
      if (node != null) {
         this.treeModel.removeNodeFromParent(node);
         this.refreshAll();
      }

   }

   public final boolean isEmpty() {
      return this.nodesByBreakpoint.isEmpty();
   }

   public final int size() {
      return this.nodesByBreakpoint.size();
   }

   public final Breakpoint firstBreakpoint() {
      // Returns the oldest remaining child of the root, or null when the root has no children.
      return this.rootNode.getChildCount() > 0 ? (Breakpoint)((DefaultMutableTreeNode)this.rootNode.getChildAt(0)).getUserObject() : null;
   }

   @Override
   public final void addListener(final Refreshable<Breakpoint> listener) {
      this.listeners.add(listener);
   }

   private void refreshAll() {
      for (final Refreshable<Breakpoint> listener : this.listeners) {
         listener.refresh();
      }
   }

   /** The newest breakpoint still held, or null when the tree is empty. */
   public final Breakpoint getLast() {
      return this.rootNode.getChildCount() > 0 ? (Breakpoint)((DefaultMutableTreeNode)this.rootNode.getLastChild()).getUserObject() : null;
   }

   @Override
   public final TreePath findPath(final Breakpoint breakpoint) {
      DefaultMutableTreeNode node;
      // Returns null for a breakpoint that was never added or has already been removed; otherwise
      // the path runs from the root to the breakpoint's node.
      return (node = this.nodesByBreakpoint.get(breakpoint)) != null ? new TreePath(node.getPath()) : null;
   }
}
