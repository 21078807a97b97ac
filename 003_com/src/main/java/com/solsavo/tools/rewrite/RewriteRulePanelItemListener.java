/*
 * Re-runs the rule panel's header regex validation whenever an item's selection state changes, for
 * example when a checkbox is toggled.
 */
package com.solsavo.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class RewriteRulePanelItemListener implements ItemListener {

    private RewriteRulePanel panel;

    RewriteRulePanelItemListener(RewriteRulePanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemEvent) {
        panel.validateHeaderRegex();
    }

}
