/*
 * Handles the Register button. It trims the entered name and key and does nothing if either is
 * empty. LicenseManager.validate returns null when the pair is accepted; otherwise it returns a
 * message, which is shown as a warning, and the dialog stays open. After a successful check, a
 * notice is shown, the name and key are stored in the registration configuration, and the
 * application exits with status 0.
 */
package com.solsavo.gui.frames;

import com.solsavo.CharlesContext;
import com.solsavo.LicenseManager;
import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JOptionPane;

final class RegisterActionListener implements ActionListener
{
   private RegisterFrame dialog;
   
   RegisterActionListener(RegisterFrame dialog)
   {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }
   
   @Override
   public final void actionPerformed(ActionEvent e)
   {
      String name = dialog.tName.getText().trim();
      String key = dialog.tSerial.getText().trim();

      // Input that is blank after trimming is ignored without a message.
      if (name.length() > 0 && key.length() > 0)
      {
         String message;
         // a non-null result is the error message for an invalid license
         if ((message = LicenseManager.validate(name, key)) != null)
         {
            ExtendedJOptionPane.showMessageDialog(dialog, message, "Charles License", JOptionPane.WARNING_MESSAGE);
            return;
         }
         ExtendedJOptionPane.showMessageDialog(dialog, "Thank you for purchasing a license for Charles. Charles will now close. Please start Charles again to continue.", "Charles License", JOptionPane.INFORMATION_MESSAGE);
         // Name and key are stored only after validation has passed, and the exit that follows
         // requires a restart before they take effect.
         CharlesContext charlesContext;
         (charlesContext = CharlesContext.getInstance()).getConfiguration().getRegistrationConfiguration().setName(name);
         charlesContext.getConfiguration().getRegistrationConfiguration().setKey(key);
         charlesContext.exit(0, true);
      }
   }
}
