/*
 * Wraps an action listener. When the main frame is showing, in normal state and not hidden by
 * macOS, the action hides the frame instead; otherwise the wrapped listener runs.
 */
package com.solsavo.gui;

import com.solsavo.macos.MacOSManager;
import com.solsavo.macos.ghti.MacOSIntegration;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VisibilityGuardActionListener implements ActionListener {
	private CharlesFrame frame;
	private ActionListener listener;

	VisibilityGuardActionListener(CharlesFrame frame, ActionListener listener) {
		this.frame = frame;
		this.listener = listener;
	}

	@Override
	public final void actionPerformed(ActionEvent evt) {
		// The macOS hidden check runs only when that integration is available. Otherwise, only
		// showing and not being iconified decide.
		if (this.frame.isShowing() && this.frame.getState() == Frame.NORMAL
				&& (!MacOSManager.isAvailable() || !((MacOSIntegration) MacOSManager.getInstance()).isHidden())) {
			this.frame.setVisible(false);
		} else {
			this.listener.actionPerformed(evt);
		}
	}
}
