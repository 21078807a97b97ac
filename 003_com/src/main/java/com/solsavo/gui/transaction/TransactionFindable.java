package com.solsavo.gui.transaction;

import com.solsavo.gui.find.ModelNodeHit;

/**
 * A content view that can select the match for a find hit.
 */
public interface TransactionFindable extends ContentView {

	/**
	 * Selects the match for the specified hit.
	 * @param hit the hit to match
	 */
	public void find(ModelNodeHit hit);

}
