/*
 * Action handler that opens a fixed help page on creating an access token for command-line use in
 * the system browser; the owner argument is only checked for null.
 */
package com.solsavo.gui.settings;

import com.solsavo.bundle.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class OpenTokenHelpListener implements ActionListener {
   OpenTokenHelpListener(GistIntegrationSettingsPanel$3 owner) {
      Objects.requireNonNull(owner);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      BrowserLauncher.openUrl("https://help.github.com/enterprise/2.3/user/articles/creating-an-access-token-for-command-line-use/");
   }
}
