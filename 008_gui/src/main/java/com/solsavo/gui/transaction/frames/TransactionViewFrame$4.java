/*
 * Action, labelled with the given name, that selects in the frame's obqg tabbed pane the component
 * reached through WsWH.hAlE().JNdm().
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class TransactionViewFrame$4 extends AbstractAction {
	final ngTa frame;
	TransactionViewFrame$4(final ngTa frame, final String name) {
		super(name);
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		frame.obqg.setSelectedComponent(frame.WsWH.hAlE().JNdm());
	}
}
