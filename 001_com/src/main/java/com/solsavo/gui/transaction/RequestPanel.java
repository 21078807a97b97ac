/*
 * Request side of a transaction view: header and body viewers in a vertical split, with the
 * divider position stored under a request-specific key.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

public final class RequestPanel extends TransactionPanel
{
    public RequestPanel(List<TransactionViewer> headerViewers, List<TransactionViewer> bodyViewers)
    {
        super("Request", headerViewers, bodyViewers, false);
    }

    @Override
    protected final String getDividerKey()
    {
        // Called from TransactionPanel's field initializer before this class's constructor body
        // runs, so it returns a constant and reads no field.
        return "TransactionViewPanel.requestSplitPane.dividerLocation";
    }

    @Override
    protected final TransactionSide getSide()
    {
        return TransactionSide.REQUEST;
    }
}
