/*
 * Re-checks the rule panel's value regex on every item state change of the control it is attached
 * to, both selection and deselection.
 */
package com.solsavo.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ValueRegexItemListener implements ItemListener {
    private RewriteRulePanel panel;

    ValueRegexItemListener(final RewriteRulePanel panel) {
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        panel.validateValueRegex();
    }
}
