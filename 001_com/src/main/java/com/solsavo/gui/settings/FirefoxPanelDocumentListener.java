/*
 * Calls validateProfilePath on the Firefox panel for each of the three document event kinds, so
 * typing, deleting, pasting or an attribute change in the watched text all revalidate the profile
 * path straight away.
 */
package com.solsavo.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FirefoxPanelDocumentListener implements DocumentListener {
    private ProxySettingsPanel panel;
    private ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel;

    FirefoxPanelDocumentListener(ProxySettingsPanel$MozillaFirefoxPanel firefoxPanel, ProxySettingsPanel panel) {
        this.firefoxPanel = firefoxPanel;
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent de) {
        firefoxPanel.validateProfilePath();
    }

    @Override
    public final void insertUpdate(DocumentEvent de) {
        firefoxPanel.validateProfilePath();
    }

    @Override
    public final void removeUpdate(DocumentEvent de) {
        firefoxPanel.validateProfilePath();
    }
}
