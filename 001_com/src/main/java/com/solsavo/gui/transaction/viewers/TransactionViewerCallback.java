package com.solsavo.gui.transaction.viewers;

/**
 * Takes TransactionViewerListener registrations and has its own dispose2 step.
 */
public interface TransactionViewerCallback {
	void addListener(TransactionViewerListener callback);
	void dispose2();
}
