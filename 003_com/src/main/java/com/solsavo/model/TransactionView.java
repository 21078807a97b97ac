/*
 * Model node that presents one session transaction through a clone parented to this view.
 * Timestamp and location come from the original transaction, while toString and the date, byte and
 * count figures come from the copy. The one-argument constructor sets both. After the no-argument
 * one, transaction and copy must be set before those getters are used, and toString returns null
 * until a copy exists.
 */
package com.solsavo.model;

import com.xk72.common.net.Location;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

public final class TransactionView extends ModelNode2 implements TransactionSource, DatedItem {

    /**
     * The session transaction this view is backed by
     */
    @Getter
    @Setter
    private RecordedTransaction transaction;
    /**
     * A copy of the transaction, parented to this view
     */
    @Getter
    private RecordedTransaction copy;

    public TransactionView() {
    }

    public TransactionView(RecordedTransaction theTransaction) {
        this.transaction = theTransaction;
        setCopy((RecordedTransaction) theTransaction.clone());
    }

    @Override
    public final void accept(ModelVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Unparents the copy being replaced and makes this view the new copy's parent; passing null
     * only drops the old copy.
     */
    public final void setCopy(RecordedTransaction theCopy) {
        if (this.copy != null)
            this.copy.setParent((ModelNode2) null);
        this.copy = theCopy;
        if (theCopy != null) {
            theCopy.setParent((ModelNode2) null);
            theCopy.setParent(this);
        }
    }

    @Override
    public final Date getTimestamp() {
        return transaction.getStartTime();
    }

    @Override
    public final String toString() {
        return copy == null ? null : copy.toString();
    }

    @Override
    public final Location toLocation() {
        return transaction.toLocation();
    }

    @Override
    public final Date getEarliestDate() {
        return copy.getEarliestDate();
    }

    @Override
    public final Date getLatestDate() {
        return copy.getLatestDate();
    }

    @Override
    public final long getTotalBytes() {
        return copy.getTotalBytes();
    }

    @Override
    public final long getTotalRequestBytes() {
        return copy.getTotalRequestBytes();
    }

    @Override
    public final long getTotalResponseBytes() {
        return copy.getTotalResponseBytes();
    }

    @Override
    public final long getTotalCount() {
        return copy.getTotalCount();
    }
}
