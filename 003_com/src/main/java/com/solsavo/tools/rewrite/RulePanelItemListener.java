/*
 * Re-runs the panel's value-regex check on every item state change, so both selection and
 * deselection trigger it.
 */
package com.solsavo.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class RulePanelItemListener implements ItemListener {
    private RewriteRulePanel panel;

    RulePanelItemListener(RewriteRulePanel rulePanel) {
        Objects.requireNonNull(rulePanel);

        this.panel = rulePanel;
    }

    public final void itemStateChanged(ItemEvent e) {
        this.panel.validateValueRegex();
    }
}
