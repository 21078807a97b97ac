/*
 * Action that brings the response panel currently shown by the frame's tab controller to the front
 * of the tabbed pane.
 */
package com.solsavo.validator.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ResponseViewAction extends AbstractAction {
	final ValidatorTransactionViewFrame viewFrame;
	ResponseViewAction(ValidatorTransactionViewFrame parent, String name) {
		super(name);
		this.viewFrame = parent;
	}
	public void actionPerformed(ActionEvent e) {
		viewFrame.tabbedPane.setSelectedComponent(viewFrame.tabController.getShownResponsePanel().getComponent());
	}
}
