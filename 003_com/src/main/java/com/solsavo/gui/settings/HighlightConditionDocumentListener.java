/*
 * Rebuilds the highlight condition whenever text is inserted into or removed from the watched
 * document.
 */
package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class HighlightConditionDocumentListener implements DocumentListener {
    private HighlightSettingsPanel$ConditionPanel panel;

    HighlightConditionDocumentListener(HighlightSettingsPanel$ConditionPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * Attribute changes are ignored because they do not alter the text that the condition is built
     * from.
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
