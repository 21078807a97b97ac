/*
 * Holds the transaction record and side that each viewer is built for, both fixed at construction,
 * plus a mutable title; subclasses add the visible component and hit selection on top.
 */
package com.solsavo.gui.transaction.editors2;

import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractTransactionViewer implements TransactionViewer2 {

    private final @NonNull TransactionRecord transaction;
    private final @NonNull TransactionSide side;

    /**
     * Null until setTitle is called; no default title is derived from the transaction.
     */
    private String title;

    public AbstractTransactionViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        this.transaction = transaction;
        this.side = side;
    }

    @Override
    public final @NonNull TransactionRecord getTransaction() {
        return transaction;
    }

    @Override
    public final @NonNull TransactionSide getSide() {
        return side;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }
}
