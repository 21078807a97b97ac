/*
 * Supplies the transaction record held by a TransactionPopupMenu, reading its transaction field on
 * each call so later changes to that field are seen.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.transaction.actions.TransactionProvider;
import com.solsavo.model.TransactionRecord;

final class TransactionSupplier implements TransactionProvider {
	private TransactionPopupMenu menu;

	TransactionSupplier(TransactionPopupMenu menu) {
		this.menu = menu;
	}

	@Override
	public final TransactionRecord getTransaction() {
		return this.menu.transaction;
	}
}
