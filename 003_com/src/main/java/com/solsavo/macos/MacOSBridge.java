/*
 * Declares the macOS operations the rest of the program uses: OS detection, enabling and restoring
 * system proxies with change notification, full-screen window support, app visibility listeners
 * registered through opaque handles, and opening a file in Terminal.
 */
package com.solsavo.macos;

import com.solsavo.config.StartupConfiguration;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;

import javax.swing.Action;

public interface MacOSBridge {
	boolean isMacOS();
	void enableProxies(int proxyPort, int socksProxyPort, List<String> proxyBypassList);
	void restoreProxies();
	boolean isProxyEnabled();
	void addPropertyChangeListener(PropertyChangeListener listener);
	void addNamedPropertyChangeListener(String propertyName, PropertyChangeListener listener);
	Action enableFullScreen(Window window, StartupConfiguration startupConfiguration);
	AppEventHandle addAppListener(AppVisibilityListener listener);
	void removeAppListener(AppEventHandle handle);
	void openInTerminal(File file);
}
