/*
 * Keeps a rewrite set's name equal to the set panel's name field. Each insert, removal or
 * attribute change copies the whole current text into the set, so the name never lags behind the
 * field.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class RewriteSetNameListener implements DocumentListener {

    private RewriteSetPanel setPanel;

    private RewriteSet rewriteSet;

    RewriteSetNameListener(final RewriteSetPanel panel, final RewriteSet set) {
        this.setPanel = panel;
        this.rewriteSet = set;
    }

    @Override
    public final void changedUpdate(final DocumentEvent e) {
        rewriteSet.setName(setPanel.nameField.getText());
    }

    @Override
    public final void insertUpdate(final DocumentEvent e) {
        rewriteSet.setName(setPanel.nameField.getText());
    }

    @Override
    public final void removeUpdate(final DocumentEvent e) {
        rewriteSet.setName(setPanel.nameField.getText());
    }


}
