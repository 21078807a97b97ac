/*
 * Immutable holder that bundles a tray icon with the window, component and macOS application event
 * handlers passed in with it, so they can be carried as one value.
 */
package com.solsavo.gui;

import com.solsavo.macos.AppEventHandle;

import java.awt.TrayIcon;
import java.awt.event.ComponentAdapter;
import java.awt.event.WindowAdapter;

final class TrayHandlers {
	public final TrayIcon trayIcon;
	public final WindowAdapter windowAdapter;
	public final ComponentAdapter componentAdapter;
	public final AppEventHandle macHandler;

	TrayHandlers(TrayIcon trayIcon, WindowAdapter win, ComponentAdapter comp, AppEventHandle mac) {
		this.trayIcon = trayIcon;
		this.windowAdapter = win;
		this.componentAdapter = comp;
		this.macHandler = mac;
	}
}
