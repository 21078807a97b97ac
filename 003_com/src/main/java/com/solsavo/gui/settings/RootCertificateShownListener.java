/*
 * Refreshes the root certificate panel from the proxy configuration every time the panel is shown,
 * so it matches the current configuration.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.ProxyConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class RootCertificateShownListener extends ComponentAdapter {

    private ProxyConfiguration certificateHolder;

    private RootSSLCertificateSettingsPanel panel;

    /**
     * Only the panel is null-checked; the configuration is read later, on each show.
     */
    RootCertificateShownListener(RootSSLCertificateSettingsPanel field, ProxyConfiguration field2) {
        this.certificateHolder = field2;
        this.panel = Objects.requireNonNull(field);
    }

    @Override
    public final void componentShown(ComponentEvent e) {
        panel.setRootCertificate(certificateHolder.getSslRootCertificate());
    }
}
