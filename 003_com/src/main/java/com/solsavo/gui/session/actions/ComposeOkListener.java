/*
 * Handles the compose dialog's confirm action: it applies the URL and closes the dialog only when
 * the entered text parses as a URL.
 */
package com.solsavo.gui.session.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Objects;

final class ComposeOkListener implements ActionListener {
   private ComposeDialog dialog;

   ComposeOkListener(ComposeDialog dialog) {
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent actionevent) {
      URL url;
      // A null result from tryParseURL leaves the dialog open and unchanged, so the user can
      // correct the input.
      if ((url = this.dialog.tryParseURL()) != null) {
         // The URL is applied before dispose is called.
         this.dialog.applyUrl(url);
         this.dialog.dispose();
      }
   }
}
