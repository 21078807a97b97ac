/*
 * Ties the find-action focus hook to the viewer being on screen. When the component gains an
 * ancestor, a focus listener is registered on the controller's viewer component; when it loses
 * one, the controller is deactivated and that registration is undone. Slot 0 of the disposables
 * array passed in holds the registration, so its creator can reach it too.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.utils.Disposable;
import com.solsavo.gui.utils.FocusMonitor;

import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.event.AncestorListener;

final class AncestorFindListener implements AncestorListener {
	
	private Disposable[] disposables;
	private AbstractAction findNextAction;
	private AbstractAction findPreviousAction;
	
	final ViewerController controller;

	AncestorFindListener(ViewerController controller, Disposable[] disposables, AbstractAction findNextAction, AbstractAction findPreviousAction) {
		super();
		this.disposables = disposables;
		this.findNextAction = findNextAction;
		this.findPreviousAction = findPreviousAction;
		this.controller = Objects.requireNonNull(controller);
	}

	@Override
	public final void ancestorAdded(javax.swing.event.AncestorEvent event) {
		this.disposables[0] = FocusMonitor.addFocusListener(
			this.controller.viewerComponent,
			new FindActionsFocusListener(this, this.findNextAction, this.findPreviousAction)
		);
	}

	@Override
	public final void ancestorMoved(javax.swing.event.AncestorEvent event) {
	}

	@Override
	public final void ancestorRemoved(javax.swing.event.AncestorEvent event) {
		this.controller.deactivate();
		// The null check and clearing make a second removal, or a removal before any add, do
		// nothing.
		if (this.disposables[0] != null) {
			this.disposables[0].dispose();
			this.disposables[0] = null;
		}
	}

}
