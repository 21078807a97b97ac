package com.solsavo.model;

/**
 * Represents a model object that is backed by a {@link RecordedTransaction}
 */
public interface TransactionSource {
   
    /**
     * TransactionView returns the session transaction here, not its parented copy.
     */
    public RecordedTransaction getTransaction();
}
