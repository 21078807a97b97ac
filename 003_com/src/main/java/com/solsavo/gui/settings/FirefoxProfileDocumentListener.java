/*
 * Recolours the Firefox profile path field on every kind of document change, whether an insert, a
 * removal or an attribute change, so its appearance tracks the text as the user edits it.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FirefoxProfileDocumentListener implements DocumentListener {
    private ProxySettingsPanel.MozillaFirefoxPanel panel;

    FirefoxProfileDocumentListener(ProxySettingsPanel.MozillaFirefoxPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // changedUpdate reports attribute changes rather than text edits, yet it still triggers
        // the same recolouring.
        this.panel.updateProfilePathColor();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.panel.updateProfilePathColor();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.panel.updateProfilePathColor();
    }
}
