package com.solsavo.gui;

import com.solsavo.ProxySettings;
import com.solsavo.mozilla.MozillaProxySettings;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The tray's Mozilla Firefox proxy item: switches the Firefox proxy settings on or off, then shows
 * the state they are in.
 */
final class FirefoxProxyListener implements ItemListener {

	private final CheckboxMenuItem cmi;

	FirefoxProxyListener(CheckboxMenuItem cmi) {
		this.cmi = cmi;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (MozillaProxySettings.isEnabled()) {
			MozillaProxySettings.disable();
		} else {
			ProxySettings.applyLinuxProxy();
		}
		cmi.setState(MozillaProxySettings.isEnabled());
	}
}
