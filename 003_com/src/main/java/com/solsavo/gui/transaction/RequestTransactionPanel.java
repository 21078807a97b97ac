/*
 * Request-side panel: it titles the combined viewer panel "Request" and reports
 * TransactionSide.REQUEST, so each record loaded through setTransactions is shown with its request
 * side.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

public final class RequestTransactionPanel extends TransactionCombinedPanel {

	public RequestTransactionPanel(List<TransactionViewer> viewers, List<TransactionViewer> requestOverviewViewers, boolean alwaysReload) {
		super("Request", viewers, requestOverviewViewers, alwaysReload);
	}

	/**
	 * Unlike the other constructor, this one always passes true for alwaysReload, so the
	 * controller redisplays the record on every tab switch.
	 */
	public RequestTransactionPanel(List<TransactionViewer> viewers, List<TransactionViewer> requestOverviewViewers, TransactionViewer defaultViewer) {
		super("Request", viewers, requestOverviewViewers, defaultViewer, true);
	}

	@Override
	protected final TransactionSide getSide() {
		return TransactionSide.REQUEST;
	}

}
