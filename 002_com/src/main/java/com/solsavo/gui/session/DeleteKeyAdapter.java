/*
 * When backspace or delete is released, detaches every node selected in the navigator that raised
 * the event. The frame passed in is checked for null but not stored.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.navigator.Navigator;
import com.solsavo.model.ModelNode2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

final class DeleteKeyAdapter extends KeyAdapter {
   DeleteKeyAdapter(AbstractSessionFrame frame) {
      super();
      Objects.requireNonNull(frame);
   }

   @Override
   public final void keyReleased(KeyEvent keyEvent) {
      int keyCode = keyEvent.getKeyCode();
      // backspace or delete
      if (keyCode == 8 || keyCode == 127) {
         Navigator navigator = Navigator.findNavigator(keyEvent.getSource());
         // A null selection leaves the model untouched; each selected node is detached in turn.
         ModelNode2[] nodes = (ModelNode2[])navigator.getSelectedItems();
         if (nodes != null) {
            for (ModelNode2 node : nodes) {
               node.detach();
            }
         }
      }

   }
}
