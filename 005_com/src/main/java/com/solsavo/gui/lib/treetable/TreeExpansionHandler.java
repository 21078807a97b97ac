/*
 * Tree-model handler for the tree-table's renderer tree. Structure changes and node removals that
 * arrive as a SelectionPreservingTreeModelEvent are dropped; all other events go to the inherited
 * ModelHandler. After inserts, it fires a tree-expanded event again for each inserted child the
 * renderer already reports as expanded.
 */
package com.solsavo.gui.lib.treetable;

import com.solsavo.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

final class TreeExpansionHandler extends JTreeTable.TreeTableCellRenderer.ModelHandler {

   private JTreeTable.TreeTableCellRenderer renderer;

   TreeExpansionHandler(JTreeTable.TreeTableCellRenderer renderer) {
      // The inner superclass needs an enclosing renderer instance, which this qualified super call
      // supplies.
      renderer.super();
      this.renderer = renderer;
   }

   public final void treeStructureChanged(TreeModelEvent treeModelEvent) {
    if(!(treeModelEvent instanceof SelectionPreservingTreeModelEvent)) {
      super.treeStructureChanged(treeModelEvent);
    }
   }
   
   @Override
  public final void treeNodesRemoved(TreeModelEvent event) {
    if(!(event instanceof SelectionPreservingTreeModelEvent)) {
      super.treeNodesRemoved(event);
    }
  }

  public final void treeNodesInserted(TreeModelEvent treeModelEvent) {
      // The base handling runs first, so isExpanded below sees the tree after the insert.
      super.treeNodesInserted(treeModelEvent);
      TreePath path = treeModelEvent.getTreePath();
      Object[] objects = treeModelEvent.getChildren();
      int count = objects.length;

      for(int i = 0; i < count; ++i) {
         Object object = objects[i];
         // Each child's full path is built from the event's parent path so isExpanded can test it.
         TreePath treePath = path.pathByAddingChild(object);
         if(renderer.isExpanded(treePath)) {
            renderer.fireTreeExpanded(treePath);
         }
      }

   }
}
