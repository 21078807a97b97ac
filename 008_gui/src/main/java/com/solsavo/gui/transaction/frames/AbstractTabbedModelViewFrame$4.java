/*
 * Action, labelled with the given name, that selects in the frame's obqg tabbed pane the component
 * returned by JNdm() of the frame's CJXK member.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class AbstractTabbedModelViewFrame$4 extends AbstractAction {
	final zFSD frame;
	AbstractTabbedModelViewFrame$4(final zFSD frame, final String name) {
		super(name);
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		frame.obqg.setSelectedComponent(frame.CJXK.JNdm());
	}
}
