/*
 * Drives the proxy manager's throttling flag from a toggle. Selecting turns throttling on if it is
 * off, and any other state change turns it off.
 */
package com.solsavo.gui;

import com.solsavo.ProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ToggleStateListener implements ItemListener {
	private ProxyManager target;

	ToggleStateListener(ToolbarHost host, ProxyManager manager) {
		this.target = manager;
		Objects.requireNonNull(host);
	}

	@Override
	public final void itemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			// The check skips setThrottling(true) when throttling is already on.
			if (!this.target.isThrottling()) {
				this.target.setThrottling(true);
			}
		} else {
			this.target.setThrottling(false);
		}
	}
}
