/*
 * Provides a Swing action labelled "Clear" that calls detach on every node it was built with, in
 * array order. The single-node constructor wraps its argument in a one-element array.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ClearAction extends AbstractAction {
   private final ModelNode2[] nodes;

   public ClearAction(ModelNode2[] toClear) {
      super("Clear");
      this.nodes = toClear;
   }

   public ClearAction(ModelNode2 toClear) {
      this(new ModelNode2[]{toClear});
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      ModelNode2[] toClear;
      // With an empty array the loop does not run, and nothing is detached.
      int length = (toClear = this.nodes).length;

      for(int i = 0; i < length; ++i) {
         ModelNode2 node = toClear[i];
         node.detach();
      }

   }
}
