/*
 * Request side of a combined transaction view. Each constructor fixes the title to "Request" and
 * hands the viewer lists to CombinedTransactionPanel, and getSide tells the base class which side
 * of the exchange this panel shows.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

@SuppressWarnings("serial")
public final class RequestViewPanel extends CombinedTransactionPanel {

    /**
     * This form also passes a raw viewer and a fixed true flag.
     */
    public RequestViewPanel(List<TransactionViewer> requestViewers, List<TransactionViewer> overviewViewers, TransactionViewer rawViewer) {
        super("Request", requestViewers, overviewViewers, rawViewer, true);
    }

    public RequestViewPanel(List<TransactionViewer> requestViewers, List<TransactionViewer> overviewViewers, boolean filterSelectorVisible) {
        super("Request", requestViewers, overviewViewers, filterSelectorVisible);
    }

    @Override
    protected final TransactionSide getSide() {
        return TransactionSide.REQUEST;
    }
}
