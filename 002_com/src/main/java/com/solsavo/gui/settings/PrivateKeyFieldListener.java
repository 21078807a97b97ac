/*
 * Rechecks the private key on the PEM import panel after each debounced change to the key field's
 * text; the delivered text itself is not used.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import com.solsavo.gui.lib.DebouncedDocumentListener;

final class PrivateKeyFieldListener extends DebouncedDocumentListener {
  private ImportCertificateHelper.ImportPemPanel panel;

  PrivateKeyFieldListener(ImportCertificateHelper.ImportPemPanel panel) {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public final void onTextChanged(String text) {
    this.panel.checkPrivateKey();
  }
}
