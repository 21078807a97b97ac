/*
 * Adds two methods to TransactionViewer, each taking a TransactionRecord, named for request and
 * response.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.model.TransactionRecord;

public interface TransactionMessageViewer extends TransactionViewer {

    void viewRequest(TransactionRecord t);

    void viewResponse(TransactionRecord t);
}
