/*
 * Document listener that reports each insert, remove or attribute change to the owning
 * RSyntaxTextAreaHelper through markModified, so any edit sets that viewer's modified flag.
 */
package com.solsavo.gui.transaction.qTwO;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class DocumentModifiedListener implements DocumentListener {

    private RSyntaxTextAreaHelper helper;

    DocumentModifiedListener(RSyntaxTextAreaHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        helper.markModified();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        helper.markModified();
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        helper.markModified();
    }

}
