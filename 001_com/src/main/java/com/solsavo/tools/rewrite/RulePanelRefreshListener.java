/*
 * Re-checks the rule panel's value regex whenever text is inserted into or removed from the
 * watched document.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RulePanelRefreshListener implements DocumentListener {

    private RewriteRulePanel panel;

    RulePanelRefreshListener(final RewriteRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        panel.validateValueRegex();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        panel.validateValueRegex();
    }


}
