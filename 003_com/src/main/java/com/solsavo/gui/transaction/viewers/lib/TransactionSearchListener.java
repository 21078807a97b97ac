/*
 * Listener contract with one callback when a search resets and one for each search event.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.EventListener;

public interface TransactionSearchListener extends EventListener {

	void onSearchReset();

	void onSearchEvent(TransactionSearchEvent e);
}
