/*
 * Opens a validator frame over the given nodes and runs its validate call. The single-node
 * constructor wraps its node in a one-element array, and a null array makes the action do nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.ModelNode2;
import com.solsavo.validator.gui.ValidatorFrameOpener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ValidateAction extends AbstractAction {

   private final ModelNode2[] nodes;
   
   public ValidateAction(ModelNode2[] nodes) {
      super("Validate");
      this.nodes = nodes;
   }

   public ValidateAction(ModelNode2 nd) {
      this(new ModelNode2[]{nd});
   }
   
   public void actionPerformed(ActionEvent aa) {
      if (nodes!=null){
         final ValidatorFrameOpener validatorHost = new ValidatorFrameOpener(nodes);
         validatorHost.validate();
      }
   }
}
