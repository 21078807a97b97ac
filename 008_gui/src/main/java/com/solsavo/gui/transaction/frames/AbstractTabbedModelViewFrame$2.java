/*
 * Action that brings one tab to the front. On each trigger it selects, in the frame's obqg tabbed
 * pane, the component returned by JNdm() of the frame's JNdm member.
 */
package com.solsavo.gui.transaction.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AbstractTabbedModelViewFrame$2 extends AbstractAction {
	final zFSD frame;
	AbstractTabbedModelViewFrame$2(final zFSD frame, final String name) {
		super(name);
		this.frame = frame;
	}
	
	@Override
	public void actionPerformed(final ActionEvent e) {
		frame.obqg.setSelectedComponent(frame.JNdm.JNdm());
	}
}
