/*
 * A viewer tab that can also handle search requests through onSearch.
 */
package com.solsavo.gui.transaction.viewers.lib;

public interface SearchableViewer extends TabDropListener {
	
	void onSearch(TransactionSearchEvent event);

}
