/*
 * Menu action for saving the SSL root certificate. It configures the shared file chooser with PEM
 * and CER filters, preselects PEM and presets a default file name in the current directory. It
 * then passes the chooser to FileChooserUtil.saveFile together with a CertificateFileSaver that
 * holds both filters.
 */
package com.solsavo.gui.menus;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.lib.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class SaveSSLCACertificateAction extends AbstractAction {
    
    public SaveSSLCACertificateAction() {
        super(com.solsavo.i18n.BundleUtils.getString(Strings_.ACTION_SAVEROOTCERTIFICATE_NAME));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser fc = com.solsavo.gui.utils.FileChooserUtil.getChooser();
        ExtensionFileFilter pemFilter = new ExtensionFileFilter("pem", "Base 64 encoded certificate");
        ExtensionFileFilter cerFilter = new ExtensionFileFilter("cer", "Binary certificate");
        fc.addChoosableFileFilter(pemFilter);
        fc.addChoosableFileFilter(cerFilter);
        fc.setFileFilter(pemFilter);
        // Turning off the accept-all filter leaves the two certificate formats as the only
        // choices.
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Selection is limited to files, and a default file name is preset in the current
        // directory.
        fc.setSelectedFile(new File(fc.getCurrentDirectory(), "charles-ssl-proxying-certificate"));

        // The saver receives both filter instances, so it can compare them with the chooser's
        // active filter.
        CertificateFileSaver saver = new CertificateFileSaver(this, pemFilter, cerFilter);
        com.solsavo.gui.utils.FileChooserUtil.saveFile(fc, saver);
    }

}
