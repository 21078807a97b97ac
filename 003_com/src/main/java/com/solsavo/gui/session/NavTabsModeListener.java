/*
 * When the navigator tab changes, updates the frame's orientation and then stores the title of the
 * newly selected tab under "SessionFrame.navTabs.mode", so the mode is identified by the tab's
 * title.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavTabsModeListener implements ChangeListener {
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	NavTabsModeListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
		this.configuration = configuration;
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		this.frame.updateOrientation();
		configuration.setString("SessionFrame.navTabs.mode", this.frame.navTabs.getTitleAt(this.frame.navTabs.getSelectedIndex()));
	}

}
