/*
 * Discards edits in the compose frame: it sets the pair's response to a clone of its transaction,
 * then clears the frame and reloads it with the same pair so the editor is rebuilt; with no model
 * set, nothing happens.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RevertAction implements ActionListener {
    private ComposeFrame frame;

    RevertAction(ComposeFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        TransactionPair pair = (TransactionPair) this.frame.getModel();
        if (pair != null) {
            pair.setResponse((TransactionRecord) pair.getTransaction().clone());

            this.frame.clearModel();
            this.frame.setModel(pair);
        }
    }
}
