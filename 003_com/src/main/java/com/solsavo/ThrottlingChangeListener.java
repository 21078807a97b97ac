/*
 * Reacts to any property change by rerunning the manager's proxy configuration. System proxy
 * settings are then pushed for each platform.
 */
package com.solsavo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class ThrottlingChangeListener implements PropertyChangeListener {
	private ProxyManager controller;

	ThrottlingChangeListener(ProxyManager controller) {
		this.controller = Objects.requireNonNull(controller);
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		if (this.controller.applyProxyConfiguration()) {
			int httpPort = this.controller.getHttpPort();
			int socksPort = this.controller.getSocksPort();
			// Either port being set is enough. For example, HTTP 8888 with SOCKS -1 still applies
			// the settings; only both at -1 skips them.
			if (httpPort != -1 || socksPort != -1) {
				ProxySettings.applyWindowsProxy();
				ProxySettings.applyMacProxy();
				ProxySettings.applyLinuxProxy();
			}
		}

	}
}
