/*
 * Asks the rule panel to re-check its header regex each time the header's Regex checkbox is
 * selected or deselected.
 */
package com.solsavo.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class RegexHeaderListener implements ItemListener {
    private RewriteRulePanel panel;

    RegexHeaderListener(RewriteRulePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        panel.validateHeaderRegex();
    }
}
