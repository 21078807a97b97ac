/*
 * Gives view-as menus the frame's current transaction by reading its volatile field on every call,
 * so they follow later selections; it returns null until a transaction is applied.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.TransactionRecord;

final class TransactionProvider implements com.solsavo.gui.transaction.actions.TransactionProvider {
    private TransactionViewFrame frame;

    TransactionProvider(TransactionViewFrame frame) {
        this.frame = frame;
    }

    @Override
    public final TransactionRecord getTransaction() {
        return this.frame.transaction;
    }
}
