/*
 * Pushes the throttle toggle's state to the proxy manager: selecting turns throttling on only if
 * it is not already on, and deselecting always turns it off.
 */
package com.solsavo.gui;

import com.solsavo.ProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottleToggleListener implements ItemListener {
	
	private FrameToolBar owner;
	private ProxyManager proxyManager;

	ThrottleToggleListener(FrameToolBar owner, ProxyManager proxyManager) {
		this.owner = owner;
		this.proxyManager = proxyManager;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() == ItemEvent.SELECTED) {
			if (!proxyManager.isThrottling()) {
				proxyManager.setThrottling(true);
			}
		} else {
			proxyManager.setThrottling(false);
		}
	}
	
}
