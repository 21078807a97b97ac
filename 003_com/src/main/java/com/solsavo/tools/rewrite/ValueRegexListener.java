/*
 * Revalidates the match value in RewriteRulePanel on every text insertion or removal, so the red
 * regex error under the Match fields follows each edit.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ValueRegexListener implements DocumentListener {

    private RewriteRulePanel panel;

    ValueRegexListener(RewriteRulePanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void changedUpdate(DocumentEvent evt) {
        // ignore
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void insertUpdate(DocumentEvent evt) {
        // validateValueRegex checks the value pattern only when its Regex box is ticked. When that
        // box is unticked or the pattern is valid, it falls through to the header check, so one
        // error area reports both fields.
        this.panel.validateValueRegex();
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public final void removeUpdate(DocumentEvent evt) {
        this.panel.validateValueRegex();
    }


}
