package com.solsavo.gui.transaction.lib;

/**
 * The order fixes the row index in the per-type size arrays.
 */
public enum TransactionSummary$Type {
   HANDSHAKE,
   HEADER,
   BODY,
   TOTAL;
}
