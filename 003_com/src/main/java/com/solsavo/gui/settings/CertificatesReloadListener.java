/*
 * Reloads the server certificate table's model each time the panel becomes visible, so that its
 * rows are refreshed whenever the user returns to it.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class CertificatesReloadListener extends ComponentAdapter {
    private ServerSSLCertificatesSettingsPanel panel;

    CertificatesReloadListener(ServerSSLCertificatesSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void componentShown(ComponentEvent e) {
        this.panel.tableModel.reload();
    }
}
