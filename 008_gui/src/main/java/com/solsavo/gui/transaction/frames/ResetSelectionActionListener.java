/*
 * On action, takes the owner's selection as a model zFSD and saves its Vcev transaction before
 * calling a_. It then calls the owner's yFVT and reselects the saved transaction in owner.yFVT.
 * With no selection it does nothing.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.model.DVEE;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetSelectionActionListener implements ActionListener {
	private ukHV owner;
	
	ResetSelectionActionListener(final ukHV owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		final com.solsavo.model.zFSD selection = (com.solsavo.model.zFSD)owner.Nobs();
		if (selection != null) {
			final DVEE transaction = selection.Vcev();
			selection.a_();
			owner.yFVT();
			owner.yFVT.select(transaction);
		}
	}
}
