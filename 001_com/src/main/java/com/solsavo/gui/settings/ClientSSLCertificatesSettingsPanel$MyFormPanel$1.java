/*
 * Swing action behind the form panel's "Import PEM" button; when fired, it hands the owning form
 * panel and a new ClientCertificateSelectedListener wrapping this action to
 * ImportCertificateHelper.importPemCertificate.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClientSSLCertificatesSettingsPanel$MyFormPanel$1 extends AbstractAction {
    /**
     * Form panel that owns the button; it is passed to the import helper.
     */
    final ClientSSLCertificatesSettingsPanel$MyFormPanel formPanel;

    ClientSSLCertificatesSettingsPanel$MyFormPanel$1(
            ClientSSLCertificatesSettingsPanel$MyFormPanel panel, String s) {
        formPanel = panel;
        super(s);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ImportCertificateHelper.importPemCertificate(formPanel, new ClientCertificateSelectedListener(this));
    }
}
