/*
 * A BaseTransactionViewFrame whose scheduleRefresh hook returns a new SslInfoPanel as its
 * TransactionTreeBase.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.general.SslInfoPanel;
import com.solsavo.gui.transaction.general.TransactionTreeBase;

public class RequestViewFrame extends BaseTransactionViewFrame {
	public RequestViewFrame(final com.solsavo.gui.session.sequence.SessionContext session) {
		super(session);
	}
	
	/**
	 * Creates a fresh panel on every call.
	 */
	@Override
	protected final TransactionTreeBase scheduleRefresh() {
		return new SslInfoPanel();
	}
}
