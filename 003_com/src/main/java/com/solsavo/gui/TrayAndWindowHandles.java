/*
 * Immutable holder that keeps a tray icon, window and component listeners and a macOS integration
 * handler together as one value.
 */
package com.solsavo.gui;

import com.solsavo.macos.MacOsIntegration;

import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowAdapter;

final class TrayAndWindowHandles {
	public final TrayIcon trayIcon;
	public final WindowAdapter windowAdapter;
	public final ComponentAdapter componentAdapter;
	public final MacOsIntegration macHandler;

	/**
	 * Stores the given references unchecked, so any of them may be null.
	 */
	TrayAndWindowHandles(TrayIcon trayIcon, WindowAdapter windowAdapter, ComponentAdapter componentAdapter, MacOsIntegration macOSHandler) {
		this.trayIcon = trayIcon;
		this.windowAdapter = windowAdapter;
		this.componentAdapter = componentAdapter;
		this.macHandler = macOSHandler;
	}

}
