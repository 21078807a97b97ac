package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action for the "Import PEM" button. It starts the PEM import for the owning form panel with a
 * CertificateSelectionForwarder built from this action.
 */
class ClientSSLCertificatesSettingsPanel$MyFormPanel$1 extends AbstractAction {
    final ClientSSLCertificatesSettingsPanel$MyFormPanel formPanel;

    ClientSSLCertificatesSettingsPanel$MyFormPanel$1(ClientSSLCertificatesSettingsPanel$MyFormPanel panel, String s) {
        super(s);
        this.formPanel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        ImportCertificateHelper.importPemCertificate(this.formPanel, new CertificateSelectionForwarder(this));
    }
}
