package com.solsavo.gui.transaction.viewers;

/**
 * Takes Refreshable registrations and has its own dispose2 step.
 */
public interface TransactionViewerCallback {
	void addListener(Refreshable callback);
	void dispose2();
}
