package com.solsavo.gui.laf;

/**
 * Told when the close mark of a tab is clicked.
 */
public interface TabCloseListener {

	void closeTab(int index);
}
