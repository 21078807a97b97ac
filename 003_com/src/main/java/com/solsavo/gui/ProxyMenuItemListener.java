/*
 * Toggles the Windows system proxy from a checkbox menu item, then resyncs the item's checkmark
 * with the proxy's actual state.
 */
package com.solsavo.gui;

import com.solsavo.ProxySettings;
import com.solsavo.windows.WindowsProxyManager;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyMenuItemListener implements ItemListener {
	private CheckboxMenuItem menuItem;

	ProxyMenuItemListener(CheckboxMenuItem menuItem) {
		this.menuItem = menuItem;
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// Toggles the Windows system proxy.
		if (!WindowsProxyManager.isProxyEnabled()) {
			ProxySettings.applyWindowsProxy();
		} else {
			WindowsProxyManager.disableProxy();
		}
		// The checkmark is read back from the system rather than taken from the event. If enabling
		// or disabling has no effect, the item still shows the real state.
		menuItem.setState(WindowsProxyManager.isProxyEnabled());
	}
}
