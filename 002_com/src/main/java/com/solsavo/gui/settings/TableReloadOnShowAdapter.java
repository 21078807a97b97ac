/*
 * Reloads the SSL certificates table model every time the watched component is shown, not only
 * once when the panel is built.
 */
package com.solsavo.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

final class TableReloadOnShowAdapter extends ComponentAdapter {
  private ServerSSLCertificatesSettingsPanel panel;

  TableReloadOnShowAdapter(ServerSSLCertificatesSettingsPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public final void componentShown(ComponentEvent event) {
    this.panel.tableModel.reload();
  }
}
