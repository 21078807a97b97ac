package com.solsavo.gui.settings;

import com.solsavo.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RootSSLCertificateSettingsPanel$1 extends AbstractAction {
    final CertificateStore certStore;
    final RootSSLCertificateSettingsPanel outer;

    RootSSLCertificateSettingsPanel$1(RootSSLCertificateSettingsPanel outer, String name, CertificateStore store) {
        super(name);
        this.certStore = store;
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // PEM import; CertificateImportListener2 handles the result using the store this panel was
        // built with.
        ImportCertificateHelper.importPemCertificate(this.outer, new CertificateImportListener2(this, this.certStore));
    }
}
