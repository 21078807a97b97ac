/*
 * Callbacks for a search being requested and for the search UI being hidden.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.util.EventListener;

public interface TransactionSearchListener extends EventListener {
	void onSearch(TransactionSearchEvent e);

	void onSearchHidden();
}
