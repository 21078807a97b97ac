/*
 * Popup for several nodes in a validator view. It offers repeat-and-validate over the nodes array,
 * followed by the inherited reorder entries. No session configuration or find dialog is passed to
 * the base class.
 */
package com.solsavo.gui.session.popups;

import com.solsavo.gui.navigator.NavigatorBase;
import com.solsavo.gui.transaction.actions.RepeatAndValidateAction;
import com.solsavo.model.ModelNode2;
import com.xk72.common.net.Location;

import java.awt.Component;

import org.eclipse.jdt.annotation.NonNull;

public class ValidatorMultipleNodePopupMenu extends AbstractModelNodePopupMenu {
	public ValidatorMultipleNodePopupMenu(@NonNull ModelNode2 @NonNull [] nodes, NavigatorBase<?> navigator) {
		super(nodes, navigator, null, null);
	}

	@Override
	protected void prepare(Component sourceComponent, int x, int y) {

		add(new RepeatAndValidateAction(nodes));

		addSeparator();

		// The return value is not used here, since nothing follows that would need a separator.
		addReorder();
	}

	@Override
	protected Location toLocation() {
		// Any call throws; this menu does not offer a single location.
		throw new UnsupportedOperationException();
	}
}
