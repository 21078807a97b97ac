/*
 * Revalidates the rule panel's name pattern each time the name's Regex checkbox changes state, so
 * an error message appears or clears at once.
 */
package com.solsavo.tools.rewrite;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RegexHeaderListener implements ItemListener {
  private RewriteRulePanel panel;

  RegexHeaderListener(RewriteRulePanel rulePanel) {
    panel = rulePanel;
  }

  @Override
  public final void itemStateChanged(ItemEvent event) {
    panel.validateHeaderRegex();
  }
}
