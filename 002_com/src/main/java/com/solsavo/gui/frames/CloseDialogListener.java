/*
 * Disposes the RegisterFrame it was built with whenever its button fires; RegisterFrame attaches
 * it to Cancel.
 */
package com.solsavo.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
   private RegisterFrame dialog;

   CloseDialogListener(RegisterFrame dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
