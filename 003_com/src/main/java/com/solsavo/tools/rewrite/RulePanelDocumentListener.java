/*
 * Re-runs the panel's header-regex check whenever text is inserted into or removed from the
 * watched document.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RulePanelDocumentListener implements DocumentListener {
    private RewriteRulePanel panel;

    RulePanelDocumentListener(RewriteRulePanel RewriteRulePanel) {
        Objects.requireNonNull(RewriteRulePanel);

        this.panel = RewriteRulePanel;
    }

    /**
     * Swing fires changedUpdate for attribute changes, which leave the text unchanged, so there is
     * nothing to revalidate.
     */
    public final void changedUpdate(DocumentEvent event) {
    }

    public final void insertUpdate(DocumentEvent event) {
        this.panel.validateHeaderRegex();
    }

    public final void removeUpdate(DocumentEvent event) {
        this.panel.validateHeaderRegex();
    }
}
