package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for the "Import P12" button. It uses ClientCertificateSelectionForwarder, not the
 * forwarder the PEM action uses.
 */
class ClientSSLCertificatesSettingsPanel$MyFormPanel$2 extends AbstractAction {
    final ClientSSLCertificatesSettingsPanel$MyFormPanel formPanel;

    ClientSSLCertificatesSettingsPanel$MyFormPanel$2(ClientSSLCertificatesSettingsPanel$MyFormPanel panel, String s) {
        super(s);
        this.formPanel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ImportCertificateHelper.importPkcs12Certificate(this.formPanel, new ClientCertificateSelectionForwarder(this));
    }
}
