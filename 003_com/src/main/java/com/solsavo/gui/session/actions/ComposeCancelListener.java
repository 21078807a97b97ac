/*
 * Closes the compose dialog without applying anything by calling its dispose method when the
 * attached control fires.
 */
package com.solsavo.gui.session.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ComposeCancelListener implements ActionListener {
   private ComposeDialog dialog;

   ComposeCancelListener(ComposeDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent actionevent) {
      // Nothing from the dialog's fields is read or applied first, so anything typed into it is
      // discarded.
      this.dialog.dispose();
   }
}
