package com.solsavo.tools.breakpoints;

import com.solsavo.gui.navigator.RevealRegistry;
import com.solsavo.gui.navigator.TreeRevealSource;

import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Builds a flat tree for the navigator, with one leaf per breakpoint under the root.
 */
public class BreakpointsTreeBuilder extends RevealRegistry<Breakpoint> implements TreeRevealSource {

   private DefaultTreeModel treeModel;
   private DefaultMutableTreeNode rootNode;
   /**
    * Maps each breakpoint to its node for removal and path lookup. size and isEmpty count this
    * map, not the tree's children.
    */
   private final Map<Breakpoint, DefaultMutableTreeNode> nodesByBreakpoint = new WeakHashMap<>();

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
   public final TreeModel getTreeModel() {
      return this.treeModel;
   }

   public final void addBreakpoint(Breakpoint breakpoint) {
      DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(breakpoint);
      this.rootNode.add(newNode);
      this.nodesByBreakpoint.put(breakpoint, newNode);
      // The whole tree view is reloaded before revealAll runs.
      this.treeModel.reload();
      this.revealAll();
   }

   public final void removeBreakpoint(Breakpoint breakpoint) {
      // A breakpoint that isn't in the map is ignored.
      DefaultMutableTreeNode node = this.nodesByBreakpoint.remove(breakpoint);
      if (node != null) {
         this.treeModel.removeNodeFromParent(node);
         this.checkAll();
      }

   }

   public final boolean isEmpty() {
      return this.nodesByBreakpoint.isEmpty();
   }

   public final int size() {
      return this.nodesByBreakpoint.size();
   }

   public final Breakpoint firstBreakpoint() {
      // Children are appended, so this is the oldest breakpoint still held. Returns null when the
      // tree is empty.
      return this.rootNode.getChildCount() > 0 ? (Breakpoint)((DefaultMutableTreeNode)this.rootNode.getChildAt(0)).getUserObject() : null;
   }

   @Override
   public final TreePath getPath(Object object) {
      Breakpoint breakpoint = (Breakpoint)object;
      DefaultMutableTreeNode node;
      // Returns null for a breakpoint that isn't in the tree.
      return (node = this.nodesByBreakpoint.get(breakpoint)) != null ? new TreePath(node.getPath()) : null;
   }
}
