/*
 * Read-only TransactionSplitPanel titled "Response" that shows the response side of a record and
 * supplies its own divider key.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

@SuppressWarnings("serial")
public final class ResponseSplitPanel extends TransactionSplitPanel {
    public ResponseSplitPanel(List<TransactionViewer> primaryViewers, List<TransactionViewer> secondaryViewers) {
        super("Response", primaryViewers, secondaryViewers, false);
    }

    /**
     * Called from the superclass field initializer before this constructor runs, so it must return
     * without using instance state.
     */
    @Override
    protected final String getDividerKey() {
        return "TransactionViewPanel.responseSplitPane.dividerLocation";
    }

    @Override
    protected final TransactionSide getSide() {
        return TransactionSide.RESPONSE;
    }
}
