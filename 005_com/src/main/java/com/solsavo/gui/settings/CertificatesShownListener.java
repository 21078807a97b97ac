/*
 * Each time the watched component is shown, fills the client certificate panel's table model with
 * the certificates that the given CertificateConfig returns at that moment.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.CertificateConfig;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class CertificatesShownListener
        extends ComponentAdapter
{
    private CertificateConfig certificateSource;
    private ClientSSLCertificatesSettingsPanel panel;

    CertificatesShownListener(ClientSSLCertificatesSettingsPanel panel, CertificateConfig certificateSource)
    {
        this.panel = panel;
        this.certificateSource = certificateSource;
    }

    @Override
    public final void componentShown(ComponentEvent componentEvent)
    {
        // The source is read on every show, so changes made while the component was hidden appear
        // the next time it is displayed.
        this.panel.tableModel.setCertificates(certificateSource.getCertificates());
    }
}
