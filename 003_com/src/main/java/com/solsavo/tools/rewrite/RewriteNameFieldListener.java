/*
 * Keeps a rewrite set's name in step with the panel's name field. Every kind of document change
 * copies the field's full current text into the set.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RewriteNameFieldListener implements DocumentListener {

    private RewriteSet rewriteSet;
    private RewriteSetPanel panel;

    /**
     * Only the panel is null-checked; a null set would fail later, on the first edit.
     */
    RewriteNameFieldListener(RewriteSetPanel panel, RewriteSet set) {
        rewriteSet = set;
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void changedUpdate(DocumentEvent documentEvent) {
        rewriteSet.setName(panel.nameField.getText());
    }

    @Override
    public final void insertUpdate(DocumentEvent documentEvent) {
        rewriteSet.setName(panel.nameField.getText());
    }

    @Override
    public final void removeUpdate(DocumentEvent documentEvent) {
        rewriteSet.setName(panel.nameField.getText());
    }

}
