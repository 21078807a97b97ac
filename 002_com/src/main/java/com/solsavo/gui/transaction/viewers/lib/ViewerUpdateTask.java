/*
 * A Runnable that asks the holder's controller to update the given viewer with the given
 * transaction.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.util.Objects;

final class ViewerUpdateTask implements Runnable {

	private TransactionRecord transaction;
	private TransactionSide side;
	private TabDropListener viewer;
	
	private ControllerHolder controllerHolder;

	ViewerUpdateTask(ControllerHolder holder, TransactionRecord transaction, TransactionSide side, TabDropListener viewer) {
		super();
		this.transaction = transaction;
		this.side = side;
		this.viewer = viewer;
		this.controllerHolder = Objects.requireNonNull(holder);
	}
	
	@Override
	public final void run() {
		// The controller is read from the holder when the task runs, not when it is created, so a
		// controller replaced in between is the one used.
		controllerHolder.controller.updateViewer(this.transaction, this.viewer);
	}

}
