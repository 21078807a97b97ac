/*
 * Revalidates the rule panel's match header after each insertion into or removal from the watched
 * document's text.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RewriteRuleDocumentListener implements DocumentListener {
    private RewriteRulePanel rulePanel;

    RewriteRuleDocumentListener(RewriteRulePanel rulePanel) {
        this.rulePanel = rulePanel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        this.rulePanel.validateMatchHeader();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        this.rulePanel.validateMatchHeader();
    }
}
