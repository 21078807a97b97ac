/*
 * Enables the record button only while the newly selected frame is a SessionFrame; a null or any
 * other frame disables it. It reacts to selectedFrame property changes fired by the main frame.
 */
package com.solsavo.gui;

import com.solsavo.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

final class SessionFrameEnabler implements PropertyChangeListener {

	private FrameToolBar owner;
	private JToggleButton button;

	SessionFrameEnabler(FrameToolBar owner, JToggleButton recordButton) {
		this.owner = owner;
		this.button = recordButton;
	}
	
	@Override
	public final void propertyChange(PropertyChangeEvent e) {
		JComponent newFrame = (JComponent) e.getNewValue();
		button.setEnabled(newFrame != null && newFrame instanceof SessionFrame);
	}
	
}
