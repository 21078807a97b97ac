/*
 * Response side of a transaction view, built with the "Response" title and a false flag.
 * getDividerKey names its divider setting key, and getSide reports the response side.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.TransactionSide;

import java.util.List;

public final class ResponseViewPanel extends TransactionPanel {

	public ResponseViewPanel(List<TransactionViewer> viewers, List<TransactionViewer> overviewViewers) {
		super("Response", viewers, overviewViewers, false);
	}

	@Override
	protected final String getDividerKey() {
		return "TransactionViewPanel.responseSplitPane.dividerLocation";
	}

	@Override
	protected final TransactionSide getSide() {
		return TransactionSide.RESPONSE;
	}
}
