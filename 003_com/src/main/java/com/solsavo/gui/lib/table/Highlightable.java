package com.solsavo.gui.lib.table;

/**
 * A cell renderer told whether the row it renders next is highlighted.
 */
public interface Highlightable {

	void setHighlighted(boolean highlighted);
}
