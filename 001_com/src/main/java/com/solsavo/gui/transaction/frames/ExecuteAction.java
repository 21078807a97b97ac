/*
 * Runs the composed request when Execute is clicked: it reads the frame's model at click time and
 * starts a new RepeatSession on the pair's replacement, but only if a model is set and the request
 * editor is valid; otherwise the click does nothing.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionPair;
import com.solsavo.repeat.RepeatSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteAction implements ActionListener {
    private ComposeFrame frame;

    ExecuteAction(ComposeFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        TransactionPair pair = (TransactionPair) this.frame.getModel();
        if (pair != null) {
            if (this.frame.requestEditor.isValid()) {
                new RepeatSession(pair.getReplacement()).execute();
            }
        }
    }
}
