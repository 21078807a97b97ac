/*
 * Provides a Swing action labelled "Clear Others" that clears the whole tree except the kept nodes
 * and the ancestors of those nodes. It climbs from the first kept node to the root, then walks the
 * root's descendants breadth first using a queue. Each node's children are queued before the node
 * is tested, and a node that is neither kept nor an ancestor of a kept node is detached. The root
 * itself is never tested, and an empty array does nothing.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;

public class ClearOthersSequenceAction extends AbstractAction {
   private final ModelNode2[] nodes;

   public ClearOthersSequenceAction(ModelNode2[] leave) {
      super("Clear Others");
      this.nodes = leave;
   }

   public ClearOthersSequenceAction(ModelNode2 leave) {
      this(new ModelNode2[]{leave});
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (this.nodes.length != 0) {
         ModelNode2 root;
         // The empty loop only climbs parents; just the first kept node decides which root is
         // walked.
         for(root = this.nodes[0]; root.getParent() != null; root = root.getParent()) {
         }

         LinkedList<ModelNode2> list;
         (list = new LinkedList()).addAll(root.getChildren());

         // Walk the whole tree, detaching every node that is neither kept nor an ancestor of a kept node
         l1:
         while(!list.isEmpty()) {
            ModelNode2 currentChild = list.pop();
            // Children are queued before the keep test, so the descendants of a node that gets
            // detached are still visited and detached one by one.
            list.addAll(currentChild.getChildren());
            ModelNode2[] leave;
            int length = (leave = this.nodes).length;

            for(int i = 0; i < length; ++i) {
               ModelNode2 o = leave[i];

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
