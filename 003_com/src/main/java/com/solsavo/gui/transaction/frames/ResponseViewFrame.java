/*
 * A BaseTransactionViewFrame whose scheduleRefresh hook returns a new AbstractTransactionPanel as
 * its TransactionTreeBase.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.gui.transaction.general.AbstractTransactionPanel;
import com.solsavo.gui.transaction.general.TransactionTreeBase;

public class ResponseViewFrame extends BaseTransactionViewFrame
{
	public ResponseViewFrame(final com.solsavo.gui.session.sequence.SessionContext session) {
		super(session);
	}
	
	/**
	 * Creates a fresh panel on every call.
	 */
	@Override
	protected final TransactionTreeBase scheduleRefresh() {
		return new AbstractTransactionPanel();
	}
}
