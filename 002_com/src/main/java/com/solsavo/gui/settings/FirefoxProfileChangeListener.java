package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Reports every edit of the Firefox profile path field to its panel.
 */
final class FirefoxProfileChangeListener implements DocumentListener {
    /*
     * The Mozilla Firefox settings panel that owns the watched text field.
     */
    private ProxySettingsPanel.MozillaFirefoxPanel panel;

    FirefoxProfileChangeListener(ProxySettingsPanel.MozillaFirefoxPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /*
     * Every change in the text control is passed on to the panel.
     *
     * @param e the event to handle
     */
    @Override
    public final void changedUpdate(DocumentEvent e) {
        // changedUpdate reports attribute changes, not text edits, but it is handled like
        // insertions and removals.
        panel.profilePathChanged();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        panel.profilePathChanged();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        panel.profilePathChanged();
    }
}
