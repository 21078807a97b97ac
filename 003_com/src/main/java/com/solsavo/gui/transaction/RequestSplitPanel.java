/*
 * Read-only TransactionSplitPanel titled "Request" that shows the request side of a record and
 * supplies its own divider key.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

@SuppressWarnings("serial")
public final class RequestSplitPanel extends TransactionSplitPanel {
    public RequestSplitPanel(List<TransactionViewer> primaryViewers, List<TransactionViewer> secondaryViewers) {
        super("Request", primaryViewers, secondaryViewers, false);
    }

    /**
     * Called from the superclass field initializer before this constructor runs, so it must return
     * without using instance state.
     */
    @Override
    protected final String getDividerKey() {
        return "TransactionViewPanel.requestSplitPane.dividerLocation";
    }

    @Override
    protected final TransactionSide getSide() {
        return TransactionSide.REQUEST;
    }
}
