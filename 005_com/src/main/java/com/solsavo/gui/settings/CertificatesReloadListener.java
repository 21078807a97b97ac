/*
 * Reloads the server certificate panel's table model each time the watched component becomes
 * visible.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class CertificatesReloadListener
        extends ComponentAdapter
{
    private ServerSSLCertificatesSettingsPanel panel;

    CertificatesReloadListener(ServerSSLCertificatesSettingsPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public final void componentShown(ComponentEvent componentEvent)
    {
        // This runs on every show, not only the first, so each display rereads the model's data.
        this.panel.tableModel.reload();
    }
}
