/*
 * Action that brings the request panel currently shown by the frame's tab controller to the front
 * of the tabbed pane.
 */
package com.solsavo.validator.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RequestViewAction extends AbstractAction {
	final ValidatorTransactionViewFrame viewFrame;
	RequestViewAction(ValidatorTransactionViewFrame parent, String name) {
		super(name);
		this.viewFrame = parent;
	}
	public void actionPerformed(ActionEvent e) {
		viewFrame.tabbedPane.setSelectedComponent(viewFrame.tabController.getShownRequestPanel().getComponent());
	}
}
