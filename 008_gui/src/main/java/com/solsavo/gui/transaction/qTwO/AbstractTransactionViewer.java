/*
 * Holds the DVEE and transaction side fixed at construction, plus a label that can be changed, and
 * returns them through final accessors so subclasses cannot change how they are reported.
 * Displayed components and selection handling are left to subclasses.
 */
package com.solsavo.gui.transaction.qTwO;

import com.solsavo.gui.transaction.viewers.lib.Npht;
import com.solsavo.model.DVEE;
import com.solsavo.model.TransactionSide;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Abstract common implementation of {@link com.solsavo.gui.transaction.viewers.lib.Npht}.
 */
public abstract class AbstractTransactionViewer implements Npht {

    private final @NonNull DVEE dvee;
    private final @NonNull TransactionSide side;
    /**
     * Stays null until setLabel is called, so getLabel returns null before then.
     */
    private String label;

    /**
     * Constructor.
     */
    public AbstractTransactionViewer(@NonNull DVEE dvee, @NonNull TransactionSide transactionSide) {
        this.dvee = dvee;
        this.side = transactionSide;
    }

    @Override
    public final @NonNull DVEE getDvee() {
        return dvee;
    }

    @Override
    public final @NonNull TransactionSide getSide() {
        return side;
    }

    @Override
    public final String getLabel() {
        return label;
    }

    @Override
    public final void setLabel(String label) {
        this.label = label;
    }

}
