/*
 * When the navigator tab changes, refreshes the frame's navigator and saves the selected tab's
 * title under "SessionFrame.navTabs.mode" in the user-interface configuration.
 */
package com.solsavo.gui.session;

import com.solsavo.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavTabChangeListener implements ChangeListener {
	private AbstractSessionFrame frame;
	private UserInterfaceConfiguration config;
	
	NavTabChangeListener(AbstractSessionFrame frame, UserInterfaceConfiguration config) {
		this.frame = frame;
		this.config = config;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		this.frame.updateNavigator();
		// The tab title, not its index, is what gets stored.
		this.config.setProperty("SessionFrame.navTabs.mode", frame.navTabs.getTitleAt(frame.navTabs.getSelectedIndex()));
	}
}
