package com.solsavo.gui.menus;

import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;

import javax.swing.JPasswordField;

/**
 * Password prompt for the export. save() has nothing to store and always succeeds; the caller
 * reads passwordField directly.
 */
final class ExportSSLCACertificateAction$MySettingsPanel extends SettingsPanel {
   final JPasswordField passwordField;
   final ExportSSLCACertificateAction owner;

   ExportSSLCACertificateAction$MySettingsPanel(ExportSSLCACertificateAction action) {
      super("Export Certificate and Key");
      this.owner = action;
      // Fixes the label at 500 logical pixels so the long text wraps.
      this.add(FormUtils.createWideTextArea("Export the Charles Root Certificate and Private Key for importing into other Charles installations, so you can share the root certificate.\n\nPlease enter a password to protect the exported certificate and key."), "width 500lp!");
      this.passwordField = new JPasswordField();
      this.add(this.passwordField);
   }

   public final boolean save() {
      return true;
   }
}
