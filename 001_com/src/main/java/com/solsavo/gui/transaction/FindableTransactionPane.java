/*
 * A transaction pane that can also display a search hit.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.SearchHit;

public interface FindableTransactionPane extends TransactionPane {

	void applyFind(SearchHit search);
}
