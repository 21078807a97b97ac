/*
 * Action listener that disposes the dialog it was built with each time an action fires, such as a
 * button press.
 */
package com.solsavo.gui.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class DisposeDialogListener implements ActionListener {
   private JDialog dialog;

   DisposeDialogListener(JDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.dispose();
   }
}
