/*
 * Routes the main frame's shared find, find next and find previous actions to the focused viewer.
 * When focus is gained, it installs delegates only if the controller's current viewer is a
 * SearchableViewer; when focus is lost, it clears all three whatever the viewer.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.CharlesFrame;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.AbstractAction;

class FindActionsFocusListener implements FocusListener {
	
	private AbstractAction findNextAction;
	private AbstractAction findPreviousAction;
	
	final AncestorFindListener owner;

	FindActionsFocusListener(AncestorFindListener owner, AbstractAction findNextAction, AbstractAction findPreviousAction) {
		super();
		this.findNextAction = findNextAction;
		this.findPreviousAction = findPreviousAction;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void focusGained(FocusEvent event) {
		if (!(owner.controller.currentViewer instanceof SearchableViewer)) {
			return;
		}
		CharlesFrame.getInstance().getActionSwitchboard().findAction.setDelegate(new AbstractScrollPaneTransactionViewer$5$1$1(this, "Find")); //$NON-NLS-1$
		CharlesFrame.getInstance().getActionSwitchboard().findNextAction.setDelegate(findNextAction);
		CharlesFrame.getInstance().getActionSwitchboard().findPreviousAction.setDelegate(findPreviousAction);
	}

	@Override
	public void focusLost(FocusEvent event) {
		// Clearing without a check means no switchboard action keeps pointing at a viewer that has
		// lost focus.
		CharlesFrame.getInstance().getActionSwitchboard().findAction.setDelegate(null);
		CharlesFrame.getInstance().getActionSwitchboard().findNextAction.setDelegate(null);
		CharlesFrame.getInstance().getActionSwitchboard().findPreviousAction.setDelegate(null);
	}
}
