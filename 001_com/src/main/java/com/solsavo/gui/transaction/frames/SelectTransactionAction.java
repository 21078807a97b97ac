/*
 * Listener that turns a compose frame's pending transaction pair into a selection. It takes the
 * pair's transaction, removes the pair, clears the frame and selects the transaction in the
 * frame's model.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionPair;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectTransactionAction implements ActionListener {
    private ComposeFrame owner;

    SelectTransactionAction(ComposeFrame owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        TransactionPair transactions = (TransactionPair) owner.getModel();
        // With no model set, the action does nothing.
        if (transactions != null) {
            TransactionRecord recorded = transactions.getTransaction();
            transactions.remove();
            owner.clearModel();
            owner.model.select(recorded);
        }
    }
}
