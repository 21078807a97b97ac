/*
 * Reacts to a rule type selection by enabling or disabling the rule panel's match header, match
 * value and new header panels, then adjusting single header controls, and retitles the new header
 * group box. The compared strings are the labels in RewriteRule's type list, so each branch covers
 * one or more rule types.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.gui.utils.UIUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class RuleTypeItemListener implements ItemListener {

    private JPanel matchHeaderPanel;

    private JPanel matchValuePanel;

    private JPanel newHeaderPanel;

    private JLabel matchHeaderLabel;

    private JLabel newHeaderLabel;

    private RewriteRulePanel rulePanel;

    RuleTypeItemListener(RewriteRulePanel rewriteRulePanel, JPanel matchHeaderPanel, JPanel matchValuePanel, JPanel newHeaderPanel, JLabel matchHeaderLabel, JLabel newHeaderLabel) {
        this.rulePanel = rewriteRulePanel;
        this.matchHeaderPanel = matchHeaderPanel;
        this.matchValuePanel = matchValuePanel;
        this.newHeaderPanel = newHeaderPanel;
        this.matchHeaderLabel = matchHeaderLabel;
        this.newHeaderLabel = newHeaderLabel;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // Only SELECTED events act, so the DESELECTED event for the old item cannot reset the
        // controls.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Every type except Add Header titles the group Replace.
            var newHeaderGroupBoxLabel = "Replace";
            if (e.getItem() == "Add Header") {
                rulePanel.setEnabledRecursively(matchHeaderPanel, true);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, true);
                newHeaderGroupBoxLabel = "New";
            } else if (e.getItem() == "Remove Header") {
                rulePanel.setEnabledRecursively(matchHeaderPanel, true);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, false);
            } else if (e.getItem() == "Host" || e.getItem() == "Path" || e.getItem() == "URL" || e.getItem() == "Response Status") {
                rulePanel.setEnabledRecursively(matchHeaderPanel, false);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, true);
                // Whole panels are enabled first and single controls disabled afterwards.
                // Reversing that order would re-enable the header name fields and the header regex
                // box.
                matchHeaderLabel.setEnabled(false);
                rulePanel.matchHeader.setEnabled(false);
                rulePanel.regexHeader.setEnabled(false);
                newHeaderLabel.setEnabled(false);
                rulePanel.newHeader.setEnabled(false);
            } else if (e.getItem() == "Body") {
                // Unlike Host and the similar types, the match header panel stays enabled here.
                // Its header label, field and regex box are then turned off, so any other controls
                // inside it stay enabled.
                rulePanel.setEnabledRecursively(matchHeaderPanel, true);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, true);
                matchHeaderLabel.setEnabled(false);
                rulePanel.matchHeader.setEnabled(false);
                rulePanel.regexHeader.setEnabled(false);
                newHeaderLabel.setEnabled(false);
                rulePanel.newHeader.setEnabled(false);
            } else if (e.getItem() == "Add Query Param" || e.getItem() == "Modify Query Param") {
                rulePanel.setEnabledRecursively(matchHeaderPanel, false);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, true);
            } else if (e.getItem() == "Remove Query Param") {
                rulePanel.setEnabledRecursively(matchHeaderPanel, false);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, false);
            } else {
                rulePanel.setEnabledRecursively(matchHeaderPanel, true);
                rulePanel.setEnabledRecursively(matchValuePanel, true);
                rulePanel.setEnabledRecursively(newHeaderPanel, true);
            }
            // Runs for every selected type, so the title goes back to Replace when the selection
            // leaves Add Header.
            UIUtils.setGroupBoxTitle(newHeaderPanel, newHeaderGroupBoxLabel);
        }
    }


}
