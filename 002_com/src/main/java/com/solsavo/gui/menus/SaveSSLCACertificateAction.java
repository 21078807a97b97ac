/*
 * Lets the user save a certificate through a file chooser that offers only a Base 64 "pem" filter
 * and a binary "cer" filter, with "pem" preselected and a default file name in the chooser's
 * current directory. The configured chooser and both filters are passed to
 * FileChooserUtil.saveFile together with an SslCertificateFileChooser.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class SaveSSLCACertificateAction extends AbstractAction
{
   public SaveSSLCACertificateAction()
   {
      super(BundleUtils.getString(Strings_.ACTION_SAVEROOTCERTIFICATE_NAME));
   }
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      JFileChooser fileChooser = FileChooserUtil.getChooser();
      ExtensionFileFilter pemFilter = new ExtensionFileFilter("pem", "Base 64 encoded certificate");
      ExtensionFileFilter cerFilter = new ExtensionFileFilter("cer", "Binary certificate");
      fileChooser.addChoosableFileFilter(pemFilter);
      fileChooser.addChoosableFileFilter(cerFilter);
      fileChooser.setFileFilter(pemFilter);
      // With the accept-all filter removed, the user has to pick one of the two certificate
      // formats.
      fileChooser.setAcceptAllFileFilterUsed(false);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory(), "charles-ssl-proxying-certificate"));
      FileChooserUtil.saveFile(fileChooser, new SslCertificateFileChooser(this, pemFilter, cerFilter));
   }
}
