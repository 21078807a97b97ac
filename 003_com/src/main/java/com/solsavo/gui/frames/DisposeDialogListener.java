/*
 * Closes the registration dialog when its Cancel button is pressed, leaving the entered name and
 * key unsaved.
 */
package com.solsavo.gui.frames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class DisposeDialogListener implements ActionListener
{
   private RegisterFrame dialog;
   
   DisposeDialogListener(RegisterFrame dialog)
   {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }
   
   @Override
   public final void actionPerformed(ActionEvent e)
   {
      dialog.dispose();
   }
}
