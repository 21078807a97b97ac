/*
 * Brings a content viewer in line with stored settings and reapplies a view action. Each event
 * pushes the settings' format, encoding and layout into the ContentViewer, in that order, and only
 * then calls the action's apply with the transaction and viewer.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.ContentViewer;
import com.solsavo.gui.transaction.viewers.ViewerSettings;
import com.solsavo.model.TransactionRecord;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ViewAsTypeActionListener implements ActionListener {
	private ContentViewer viewer;
	private ViewerSettings settings;
	private TransactionRecord transaction;
	private ViewAsTypeAction action;

	ViewAsTypeActionListener(final ViewAsTypeAction _action, final ContentViewer _viewer, final ViewerSettings _settings, final TransactionRecord _transaction) {
		this.viewer = _viewer;
		this.settings = _settings;
		this.transaction = _transaction;
		// The action is checked up front because every event calls it. The other references are
		// stored without a check.
		Objects.requireNonNull(_action);
		this.action = _action;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		viewer.apply(settings.getFormat());
		viewer.apply(settings.getEncoding());
		viewer.apply(settings.getLayout());
		action.apply(this.transaction, this.viewer);
	}
}
