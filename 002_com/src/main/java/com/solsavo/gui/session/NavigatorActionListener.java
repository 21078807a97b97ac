/*
 * Handles actions fired by navigator-switch actions: it reads the action's nodes, toggles the
 * frame's navigation tab when the command is Sequence or Structure, then asks the frame to select
 * those nodes.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.transaction.actions.AbstractSwitchNavigatorAction;
import com.solsavo.model.ModelNode2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class NavigatorActionListener implements ActionListener {
   private AbstractSessionFrame frame;

   NavigatorActionListener(AbstractSessionFrame frame) {
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      if(event.getSource() instanceof AbstractSwitchNavigatorAction) {
         // The nodes are read before the toggle and selected after it, so selection happens once
         // the tab has switched; events from any other source are ignored.
         ModelNode2[] nodes = ((AbstractSwitchNavigatorAction)event.getSource()).getNodes();
         if("Sequence".equals(event.getActionCommand())) {
            this.frame.toggleNavTab();
         } else if("Structure".equals(event.getActionCommand())) {
            this.frame.toggleNavTab();
         }

         this.frame.select(nodes);
      }

   }
}
