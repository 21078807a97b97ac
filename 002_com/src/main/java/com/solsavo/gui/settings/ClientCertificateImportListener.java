package com.solsavo.gui.settings;

import java.util.Objects;

/**
 * An import listener that passes the selected certificate to the client certificate form.
 */
final class ClientCertificateImportListener
    implements ImportCertificateHelper.CertificateSelectedListener {
    /**
     * The import action being performed.
     */
    private ClientSSLCertificatesSettingsPanel.MyFormPanel.ImportAction panel;

    ClientCertificateImportListener(ClientSSLCertificatesSettingsPanel.MyFormPanel.ImportAction panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /*
     * Called when a certificate is selected; sets it as the client certificate.
     */
    @Override
    public final void certificateSelected(com.xk72.keystore.KeyEntry certificate) {
        // Unlike the root certificate listeners, this one passes a null certificate on as well.
        panel.owner.setClientCertificate(certificate);
    }
}
