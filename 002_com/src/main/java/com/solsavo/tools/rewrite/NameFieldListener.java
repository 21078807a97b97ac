/*
 * Keeps a rewrite set's name in step with the set panel's name field. On every document event,
 * including attribute changes, it copies the field's whole text into the set.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class NameFieldListener implements DocumentListener {
    private RewriteSet rule;
    private RewriteSetPanel panel;

    NameFieldListener(RewriteSetPanel panel, RewriteSet rule) {
        this.rule = rule;
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        // The full text is read rather than the event's delta, so after any event the name equals
        // exactly what the field shows.
        rule.setName(panel.nameField.getText());
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        rule.setName(panel.nameField.getText());
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        rule.setName(panel.nameField.getText());
    }
}
