/*
 * Each time the watched component is shown, it reloads the client SSL certificates from the given
 * configuration into the panel's table model, so the table matches the configuration at that
 * moment.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.ClientSSLCertificatesConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class CertificateShownAdapter extends ComponentAdapter {
   private ClientSSLCertificatesConfiguration sslConfig;

   private ClientSSLCertificatesSettingsPanel panel;

   CertificateShownAdapter(ClientSSLCertificatesSettingsPanel panel,
                           ClientSSLCertificatesConfiguration sslConfig) {
      this.panel = panel;
      this.sslConfig = sslConfig;
   }

   @Override
   public final void componentShown(ComponentEvent event) {
      panel.tableModel.setCertificates(sslConfig.getCertificates());
   }
}
