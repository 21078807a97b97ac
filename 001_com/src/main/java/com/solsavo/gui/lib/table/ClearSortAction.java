/*
 * Menu action that sets the owning popup listener's sorter to an empty list of sort keys, so the
 * rows are no longer sorted.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;

class ClearSortAction extends AbstractAction {
	final ColumnHeaderPopupListener owner;

	ClearSortAction(ColumnHeaderPopupListener owner, String s) {
		super(s);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		owner.sorter.setSortKeys(Collections.emptyList());
	}
}
