/*
 * Action that selects the frame's overview tab; the view menu binds it to the menu shortcut plus
 * 1.
 */
package com.solsavo.validator.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ValidatorViewAction extends AbstractAction {
	final ValidatorTransactionViewFrame viewFrame;
	ValidatorViewAction(ValidatorTransactionViewFrame parent, String name) {
		super(name);
		this.viewFrame = parent;
	}
	public void actionPerformed(ActionEvent e) {
		viewFrame.tabbedPane.setSelectedComponent(viewFrame.overviewPanel.getComponent());
	}
}
