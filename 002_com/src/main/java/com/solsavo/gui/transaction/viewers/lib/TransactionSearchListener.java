/*
 * Listener told when a search runs, with its event, or when a search is cancelled.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.EventListener;

public interface TransactionSearchListener extends EventListener {

	void searchPerformed(TransactionSearchEvent event);

	void searchCancelled();

}
