/*
 * Action that exports the root certificate and private key as a PKCS#12 file. It first shows a
 * modal settings dialog asking for a password and stops if the dialog is not confirmed or the
 * password is empty. It then opens a file chooser limited to .p12 files, with a default file name
 * in the current directory, and hands saving to a PkcsSaveCallback that carries the password.
 * savePKCS12 does the export through the SSL manager and turns every failure into an IOException.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;


public class ExportSSLCACertificateAction extends AbstractAction {
   public ExportSSLCACertificateAction() {
      super(BundleUtils.getString(Strings_.HELP_SSL_ROOTCERTIFICATEEXPORT));
   }

   public void actionPerformed(ActionEvent event) {
      MySettingsPanel panel = new MySettingsPanel(this);
      SettingsDialog dialog = new SettingsDialog(CharlesFrame.getInstance(), panel);
      dialog.setModal(true);
      // With setSaveConfig(false), the dialog only gathers the password; MySettingsPanel.save
      // accepts it without storing anything.
      dialog.setSaveConfig(false);
      // A false result from showAndWait ends the action before any password check or file prompt.
      if (!dialog.showAndWait()) {
         return;
      }
      // The password is a char array, not a String; a length of zero means the field was left
      // empty.
      char[] password = panel.passwordField.getPassword();
      if(password.length == 0) {
        CharlesContext.getInstance().error("You cannot export the Root Certificate and key with an empty password.");
        return;
      }

      JFileChooser chooser = FileChooserUtil.getChooser();
      ExtensionFileFilter pkcsFilter = new ExtensionFileFilter("p12", "PKCS#12 key file");
      chooser.addChoosableFileFilter(pkcsFilter);
      chooser.setFileFilter(pkcsFilter);
      // Turning off the accept-all filter leaves the PKCS#12 filter as the only choice.
      chooser.setAcceptAllFileFilterUsed(false);
      chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // The suggested name is placed in whatever directory the shared chooser currently shows.
      chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "charles-ssl-proxying.p12"));
      FileChooserUtil.saveFile(chooser, new PkcsSaveCallback(this, pkcsFilter, password));
   }

   /**
    * A false result from exportRootCertificate means no root certificate was found; every key-store or
    * crypto failure becomes one IOException with a fixed message.
    */
   protected void savePKCS12(char[] password, File file) throws IOException {
      try {
         if(!CharlesContext.getInstance().getSslManager().exportRootCertificate(password, file)) {
            throw new IOException("Couldn\u2019t find the Charles Root Certificate.");
         }
      } catch (UnrecoverableKeyException e) {
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      } catch (NoSuchAlgorithmException e) {
        throw new IOException("Failed to extract the Charles Root Certificate details.");
      } catch (CertificateException e) {
        throw new IOException("Failed to extract the Charles Root Certificate details.");
      } catch (KeyStoreException e) {
         throw new IOException("Failed to extract the Charles Root Certificate details.");
      }
   }

   /**
    * Dialog panel holding an explanatory text and the password field; owner holds the action that
    * created it.
    */
   static final class MySettingsPanel extends SettingsPanel {
      final JPasswordField passwordField;
      final ExportSSLCACertificateAction owner;

      MySettingsPanel(ExportSSLCACertificateAction action) {
         super("Export Certificate and Key");
         this.owner = action;
         this.add(FormUtils.createWideTextArea("Export the Charles Root Certificate and Private Key for importing into other Charles installations, so you can share the root certificate.\n\nPlease enter a password to protect the exported certificate and key."), "width 500lp!");
         this.passwordField = new JPasswordField();
         this.add(this.passwordField);
      }

      /**
       * save always returns true and stores nothing.
       */
      public final boolean save() {
         return true;
      }
   }
}
