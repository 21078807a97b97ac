/*
 * Re-checks the rule panel's header regex after each text insert or removal in the watched
 * document.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RulePanelUpdateListener implements DocumentListener {

    private RewriteRulePanel panel;

    RulePanelUpdateListener(final RewriteRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        panel.validateHeaderRegex();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        panel.validateHeaderRegex();
    }


}
