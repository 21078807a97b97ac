/*
 * Once DebouncedDocumentListener reports that edits to a watched document have settled, asks the
 * PEM import panel to check its private key again.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.DebouncedDocumentListener;

final class PrivateKeyFieldListener
        extends DebouncedDocumentListener
{
    private ImportCertificateHelper.ImportPemPanel pemPanel;

    PrivateKeyFieldListener(ImportCertificateHelper.ImportPemPanel pemPanel)
    {
        this.pemPanel = pemPanel;
    }

    @Override
    public final void onDebouncedText(String s)
    {
        // The debounced text is not used; the panel reads its own state.
        pemPanel.checkPrivateKey();
    }
}
