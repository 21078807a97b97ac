package com.solsavo.model;

/**
 * Supplies one RecordedExchange to whoever holds the provider.
 */
public interface TransactionProvider {

    RecordedExchange getTransaction();

}
