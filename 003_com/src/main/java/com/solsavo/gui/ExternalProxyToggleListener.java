/*
 * On each item event, flips the external proxy configuration's enabled flag and asks the global
 * proxy manager to reapply the external proxy.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ExternalProxyConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ExternalProxyToggleListener implements ItemListener {
	private ExternalProxyConfiguration config;

	ExternalProxyToggleListener(ExternalProxyConfiguration config) {
		this.config = config;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// Inverts the stored flag instead of reading the event's selected state, so every event,
		// select or deselect, flips it exactly once.
		this.config.setEnabled(!this.config.isEnabled());
		// Runs after setEnabled so the refresh sees the new flag.
		CharlesContext.getInstance().getProxyManager().refreshExternalProxy();
	}
}
