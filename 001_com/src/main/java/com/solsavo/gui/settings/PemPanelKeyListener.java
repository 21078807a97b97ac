/*
 * Asks the PEM import panel to check its private key each time the base listener reports changed
 * text; the text itself is ignored.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.DebouncedDocumentListener;

final class PemPanelKeyListener extends DebouncedDocumentListener {
    private ImportCertificateHelper.ImportPemPanel panel;

    PemPanelKeyListener(ImportCertificateHelper.ImportPemPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void onTextChanged(String text) {
        panel.checkPrivateKey();
    }
}
