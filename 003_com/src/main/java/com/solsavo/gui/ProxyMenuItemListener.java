package com.solsavo.gui;

import com.solsavo.WindowsProxySetup;
import com.solsavo.gui.menus.ProxyMenu;
import com.solsavo.windows.WindowsProxy;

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
		// Toggles the Windows system proxy. If applying fails, the menu state is refreshed.
		if (!WindowsProxy.isProxyEnabled()) {
			if (!WindowsProxySetup.applyWindowsProxy()) {
				ProxyMenu.applyProxyState();
			}
		} else {
			WindowsProxy.disableProxy();
		}
		// The checkbox shows the real proxy state, not the click.
		menuItem.setState(WindowsProxy.isProxyEnabled());
	}
}
