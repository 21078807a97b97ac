package com.solsavo.model;

/**
 * Supplies one TransactionRecord to whoever holds the provider.
 */
public interface TransactionProvider {

    TransactionRecord getTransaction();

}
