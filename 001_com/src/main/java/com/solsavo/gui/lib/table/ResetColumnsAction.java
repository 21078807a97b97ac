/*
 * Menu action that resets the owning table's columns through resetColumns, which drops the saved
 * column positions.
 */
package com.solsavo.gui.lib.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResetColumnsAction extends AbstractAction {
	final ColumnHeaderPopupListener owner;
	ResetColumnsAction(final ColumnHeaderPopupListener owner, final String name){
		super(name);
		this.owner = owner;
	}
	@Override
	public void actionPerformed(final ActionEvent event){
		owner.table.resetColumns();
	}
}
