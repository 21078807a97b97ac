/*
 * Supplies the current transaction record to actions that work on it.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.model.TransactionRecord;

public abstract interface TransactionProvider
{
  public abstract TransactionRecord getTransaction();
}
