/*
 * Supplies the TransactionRecord that acts as the host for something.
 */
package com.solsavo.model;

public interface HostProvider {
   TransactionRecord getHost();
}
