/*
 * Wraps one TransactionRecord with the outcome of validating it: progress flags, a status code,
 * error and warning lists, a warning count, any exception and a label. Timestamp, dates, sizes,
 * location and toString are delegated to the wrapped transaction, so they need transaction set,
 * for instance through the two-argument constructor, or they fail with a NullPointerException.
 * Only setting completed notifies listeners, through a ModelEvent; the Lombok setters notify
 * nobody.
 */
package com.solsavo.validator;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.ModelEvent;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.ModelVisitor;
import com.solsavo.model.TransactionProvider;
import com.solsavo.model.DatedItem;
import com.xk72.common.net.Location;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ValidatedTransaction extends ModelNode2 implements TransactionProvider, DatedItem
{
    @Getter
    @Setter
    private TransactionRecord transaction;
    @Getter
    @Setter
    private boolean inProgress;
    @Getter
    private boolean completed;
    @Getter
    @Setter
    private boolean cancelled;
    @Getter
    @Setter
    private int statusCode;
    /**
     * Kept apart from the warnings list; nothing here keeps it equal to warnings.size().
     */
    @Getter
    @Setter
    private int warningCount;
    /**
     * Defaults are immutable empty lists from List.of, so results are supplied by replacing the
     * list through the setter rather than adding to it.
     */
    @Getter
    @Setter
    private List<ValidatorMessage> errors = List.of();
    @Getter
    @Setter
    private List<ValidatorMessage> warnings = List.of();
    @Getter
    @Setter
    private Exception exception;
    @Getter
    @Setter
    private String label;

    public ValidatedTransaction()
    {
    }

    public ValidatedTransaction(TransactionRecord transaction, String label)
    {
        this.transaction = transaction;
        this.label = label;
    }

    @Override
    public final void accept(ModelVisitor modelVisitor)
    {
        // Double dispatch to the visitor's ValidatedTransaction overload; ResourceCollector
        // forwards that to the wrapped transaction.
        modelVisitor.visit(this);
    }

    @Override
    public String toString()
    {
        return getTransaction().toString();
    }

    @Override
    public final Date getTimestamp()
    {
        return getTransaction().getStartTime();
    }

    /**
     * Written by hand instead of by Lombok so that changing completed fires a change event to the
     * node's listeners.
     */
    public final void setCompleted(boolean completed)
    {
        this.completed = completed;
        fireChanged(new ModelEvent(this));
    }

    @Override
    public final Location getLocation()
    {
        return getTransaction().toLocation();
    }

    @Override
    public final Date getEarliestDate()
    {
        return getTransaction().getEarliestDate();
    }

    @Override
    public final Date getLatestDate()
    {
        return getTransaction().getLatestDate();
    }

    @Override
    public final long getTotalBytes()
    {
        return getTransaction().getTotalBytes();
    }

    @Override
    public final long getTotalRequestBytes()
    {
        return getTransaction().getTotalRequestBytes();
    }

    @Override
    public final long getTotalResponseBytes()
    {
        return getTransaction().getTotalResponseBytes();
    }

    @Override
    public final long getSize()
    {
        return getTransaction().getSize();
    }
}
