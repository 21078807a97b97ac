/*
 * Response side of a transaction view, reporting the RESPONSE side to its base panel. The second
 * constructor adds an overview viewer and passes true where the first passes false.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

public final class ResponsePanel extends CombinedTransactionPanel
{
    public ResponsePanel(List<TransactionViewer> headerViewers, List<TransactionViewer> bodyViewers)
    {
        super("Response", headerViewers, bodyViewers, false);
    }

    public ResponsePanel(List<TransactionViewer> headerViewers, List<TransactionViewer> bodyViewers, TransactionViewer overviewViewer)
    {
        super("Response", headerViewers, bodyViewers, overviewViewer, true);
    }

    @Override
    protected final TransactionSide getSide()
    {
        return TransactionSide.RESPONSE;
    }
}
