/*
 * Has the highlight condition panel recompute its condition whenever text is inserted into or
 * removed from the watched document.
 */
package com.solsavo.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentChangeListener implements DocumentListener {
    private HighlightSettingsPanel.ConditionPanel panel;

    DocumentChangeListener(HighlightSettingsPanel.ConditionPanel panel) {
        this.panel = panel;
    }

    /**
     * Swing reports only attribute changes here, and the text stays the same, so the condition is
     * left alone.
     */
    @Override
    public final void changedUpdate(DocumentEvent event) {
    }

    @Override
    public final void insertUpdate(DocumentEvent event) {
        this.panel.updateCondition();
    }

    @Override
    public final void removeUpdate(DocumentEvent event) {
        this.panel.updateCondition();
    }
}
