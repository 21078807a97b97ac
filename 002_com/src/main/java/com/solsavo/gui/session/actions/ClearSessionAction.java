/*
 * Provides a base action that clears a session, asking first when the session options say to
 * confirm. In that case an option dialog with "Clear" and "Cancel" is shown over the active
 * window, naming the subclass's title, and clear runs only if the first option is chosen. With
 * confirmation turned off, clear runs at once. Subclasses supply the title and the clearing
 * itself.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

abstract public class ClearSessionAction extends AbstractAction {
   public ClearSessionAction() {
   }

   @Override
   public void actionPerformed(ActionEvent ae) {
      boolean approved = true;
      if (CharlesContext.getInstance().getConfiguration().getSessionOptions().isConfirmClear()) {
         Object[] possibleValues = new Object[]{"Clear", "Cancel"};
         int n = ExtendedJOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                                                             "Are you sure that you want to CLEAR all of the transactions from \"" + getTitle() + "\"?",
                                                             "Clear Session",
                                                             JOptionPane.OK_CANCEL_OPTION,
                                                             JOptionPane.WARNING_MESSAGE,
                                                             null,
                                                             possibleValues,
                                                             possibleValues[0],
                                                             new ClearSessionDialog(this));
         // Any result other than index 0, the "Clear" button, leaves the session as it is.
         if (n != 0) {
            approved = false;
         }
      }

      if (approved) {
         clear();
      }
   }

   protected abstract void clear();

   protected abstract String getTitle();
}
