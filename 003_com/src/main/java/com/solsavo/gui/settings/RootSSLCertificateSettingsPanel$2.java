package com.solsavo.gui.settings;

import com.solsavo.ssl.CertificateStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RootSSLCertificateSettingsPanel$2 extends AbstractAction {
    final CertificateStore certStore;
    final RootSSLCertificateSettingsPanel outer;

    RootSSLCertificateSettingsPanel$2(RootSSLCertificateSettingsPanel outer, String name, CertificateStore store) {
        super(name);
        this.certStore = store;
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // PKCS#12 import; CertificateImportListener handles the result using the store this panel
        // was built with.
        ImportCertificateHelper.importPkcs12Certificate(this.outer, new CertificateImportListener(this, this.certStore));
    }
}
