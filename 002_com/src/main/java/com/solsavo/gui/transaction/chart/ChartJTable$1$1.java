/*
 * Popup menu action that exports the owning table; a null owner fails at construction.
 */
package com.solsavo.gui.transaction.chart;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ChartJTable$1$1 extends AbstractAction {
	final ChartPopupListener owner;

	ChartJTable$1$1(final ChartPopupListener owner, final String s) {
		super(s);
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {
		this.owner.table.export();
	}
}
