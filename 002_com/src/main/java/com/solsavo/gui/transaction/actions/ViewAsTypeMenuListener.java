/*
 * Refreshes the check marks each time the menu opens. For every ViewerContentType, the item at
 * that type's ordinal is selected exactly when the store reports that type as selected for this
 * side. Cancelling or deselecting the menu does nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.model.TransactionSide;

import java.util.Objects;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class ViewAsTypeMenuListener implements MenuListener {
	private JCheckBoxMenuItem[] typeItems;
	private ViewTypeStore viewTypes;
	private TransactionSide side;

	ViewAsTypeMenuListener(final ViewAsTypeMenu _menu, final JCheckBoxMenuItem[] _typeItems, final ViewTypeStore _viewTypes, final TransactionSide _side) {
		this.typeItems = _typeItems;
		this.viewTypes = _viewTypes;
		this.side = _side;
		Objects.requireNonNull(_menu);
	}

	@Override
	public final void menuCanceled(final MenuEvent e) {
	}

	@Override
	public final void menuDeselected(final MenuEvent e) {
	}

	@Override
	public final void menuSelected(final MenuEvent e) {
		for (final ViewerContentType vt : ViewerContentType.values()) {
			// typeItems must be indexed by ordinal and hold one item per ViewerContentType value.
			// A shorter array throws ArrayIndexOutOfBoundsException here.
			this.typeItems[vt.ordinal()].setSelected(ViewAsTypeMenu._isViewTypeSelected(this.viewTypes, this.side, vt));
		}
	}
}
