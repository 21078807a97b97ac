package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Swing action behind the form panel's "Import P12" button; when fired, it passes the owning form
 * panel and a new ClientCertificateSelectionListener wrapping this action to
 * ImportCertificateHelper.importPkcs12Certificate.
 */
class ClientSSLCertificatesSettingsPanel$MyFormPanel$2 extends AbstractAction {
    /**
     * Form panel that owns the button; it is passed to the import helper.
     */
    final ClientSSLCertificatesSettingsPanel$MyFormPanel formPanel;

    ClientSSLCertificatesSettingsPanel$MyFormPanel$2(
            ClientSSLCertificatesSettingsPanel$MyFormPanel panel, String s) {
        formPanel = panel;
        super(s);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ImportCertificateHelper.importPkcs12Certificate(formPanel, new ClientCertificateSelectionListener(this));
    }
}
