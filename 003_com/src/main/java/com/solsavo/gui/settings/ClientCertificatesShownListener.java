/*
 * Reloads the client certificate table from the configuration each time the panel becomes visible,
 * so it shows the current list.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.ClientSSLCertificatesConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class ClientCertificatesShownListener extends ComponentAdapter {

    private ClientSSLCertificatesConfiguration certificateSource;

    private ClientSSLCertificatesSettingsPanel panel;

    /**
     * Only the panel is null-checked; a null configuration would fail on the first show rather
     * than here.
     */
    ClientCertificatesShownListener(ClientSSLCertificatesSettingsPanel field, ClientSSLCertificatesConfiguration field2) {
        this.certificateSource = field2;
        this.panel = Objects.requireNonNull(field);
    }

    @Override
    public final void componentShown(ComponentEvent e) {
        panel.tableModel.setCertificates(certificateSource.getCertificates());
    }
}
