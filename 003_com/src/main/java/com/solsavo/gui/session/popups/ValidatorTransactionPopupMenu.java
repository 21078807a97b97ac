/*
 * Popup for one validated transaction. It offers copying the URL of the wrapped transaction and
 * repeat-and-validate over the inherited nodes array. No session configuration or find dialog is
 * passed to the base class.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.transaction.actions.CopyURLAction;
import com.solsavo.gui.transaction.actions.RepeatAndValidateAction;
import com.solsavo.validator.ValidatedTransaction;
import com.xk72.common.net.Location;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorTransactionPopupMenu extends AbstractModelNodePopupMenu {
	private final ValidatedTransaction transaction;

	public ValidatorTransactionPopupMenu(@NonNull ValidatedTransaction transaction, NavigatorBase<?> navigator) {
		super(transaction, navigator, null, null);
		this.transaction = transaction;
	}

	@Override
	protected void prepare(Component sourceComponent, int x, int y) {
		// CopyURLAction receives the underlying transaction from getTransaction, while
		// RepeatAndValidateAction below receives the inherited nodes array.
		add(new CopyURLAction(transaction.getTransaction()));
		add(new RepeatAndValidateAction(nodes));
	}

	@Override
	protected Location toLocation() {
		// Any call throws; this menu does not offer a single location.
		throw new UnsupportedOperationException();
	}
}
