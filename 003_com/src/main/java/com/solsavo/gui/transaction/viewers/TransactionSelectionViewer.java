/*
 * Extends TransactionViewer with calls to show one TransactionRecord and to update the shown one.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.model.TransactionRecord;

public interface TransactionSelectionViewer extends TransactionViewer {
    void showTransaction(TransactionRecord resource);

    void updateTransaction(TransactionRecord resource);
}
