package com.solsavo.gui.transaction.viewers;

import com.solsavo.model.RecordedTransaction;

public interface TransactionSelectionViewer extends TransactionViewer {
    void showTransaction(RecordedTransaction resource);

    void updateTransaction(RecordedTransaction resource);
}
