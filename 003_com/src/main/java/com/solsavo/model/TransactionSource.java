package com.solsavo.model;

/**
 * Represents a model object that is backed by a {@link TransactionRecord}
 */
public interface TransactionSource {
   
    /**
     * TransactionPair returns the session transaction here, not its parented copy.
     */
    public TransactionRecord getTransaction();
}
