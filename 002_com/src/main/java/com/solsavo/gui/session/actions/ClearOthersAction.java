/*
 * Provides a Swing action labelled "Clear Others" that, for each kept node, detaches every child
 * of that node's parent unless the child is a kept node or an ancestor of one. A sibling that is
 * an ancestor of another kept node stays, so keeping nodes under different branches preserves each
 * branch.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

public class ClearOthersAction extends AbstractAction {
   private final ModelNode2[] nodes;

   public ClearOthersAction(ModelNode2[] leave) {
      super("Clear Others");
      this.nodes = leave;
   }

   public ClearOthersAction(ModelNode2 leave) {
      this(new ModelNode2[]{leave});
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      for(int i = 0; i < this.nodes.length; ++i) {
         l1:
         for(ModelNode2 currentChild : new ArrayList<>(this.nodes[i].getParent().getChildren())) {
            ModelNode2[] leave;
            int length = (leave = this.nodes).length;

            for(int j = 0; j < length; ++j) {
               ModelNode2 o = leave[j];

               // Keep siblings that are a kept node or one of its ancestors
               for(ModelNode2 currentNode = o; currentNode != null; currentNode = currentNode.getParent()) {
                  if (currentChild == currentNode) {
                     continue l1;
                  }
               }
            }

            currentChild.detach();
         }
      }

   }
}
