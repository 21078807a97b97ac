/*
 * Re-checks the rule panel's match value each time text is inserted into or removed from the
 * value's document. Attribute-only changes cannot alter the text, so they are ignored. The panel
 * is required to be non-null when the listener is built.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class MatchValueListener implements DocumentListener {
    private RewriteRulePanel panel;

    MatchValueListener(RewriteRulePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        panel.validateMatchValue();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        panel.validateMatchValue();
    }
}
