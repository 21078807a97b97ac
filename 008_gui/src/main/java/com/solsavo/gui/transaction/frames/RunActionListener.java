/*
 * On action, acts only when the owner has a selection and owner.Nobs.wCah() is true. It then
 * builds an xRyu from the selection's WsWH() and calls its yFVT. The selection is cast to the
 * model's zFSD.
 */
package com.solsavo.gui.transaction.frames;

import com.solsavo.OTDQ.xRyu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunActionListener implements ActionListener {
	private ukHV owner;
	RunActionListener(final ukHV owner) {
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(final ActionEvent actionEvent) {
		final com.solsavo.model.zFSD selection = (com.solsavo.model.zFSD)owner.Nobs();
		if (selection != null && owner.Nobs.wCah())
			new xRyu(selection.WsWH()).yFVT();
	}
}
