/*
 * Implements the macOS bridge. Proxy switching goes through MacOSNative futures, hide and unhide
 * events through the AWT Desktop, and full-screen support through reflection on com.apple.eawt.
 * enableProxies first needs the proxy helper and prompts to install it if it is absent. It then
 * takes a one-time snapshot of the current settings into savedProxies and applies the ports and a
 * bypass list. restoreProxies replays that snapshot only while proxyEnabled is set, and every
 * state change passes through setProxyEnabled, which notifies the listeners on changeSupport.
 */
package com.solsavo.macos;

import com.solsavo.CharlesContext;
import com.solsavo.config.StartupConfiguration;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class tBhd implements MacOSBridge {

	private static final Logger logger = LoggerFactory.getLogger("com.solsavo.macos.MacOSImpl");

	/**
	 * Null until saveProxies succeeds, and it is never reset here, so later enables keep the first
	 * snapshot rather than capturing settings that already point at the proxy.
	 */
	private String savedProxies;
	/**
	 * The last value given to setProxyEnabled, not the live system setting; restoreProxies acts
	 * only while it is true.
	 */
	private boolean proxyEnabled;
	/**
	 * The event source is the class object, not this instance.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(tBhd.class);

	@Override
	public final synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public final synchronized void addNamedPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * The old value is always the opposite of the new one, so PropertyChangeSupport fires on every
	 * call, even when nothing changed; for example, two failed enables fire false twice.
	 */
	private void setProxyEnabled(boolean enabled) {
		proxyEnabled = enabled;
		changeSupport.firePropertyChange("proxyEnabled", !enabled, enabled);
	}

	@Override
	public final boolean isMacOS() {
		// This is a case-insensitive substring test on the OS name, so "Mac OS X" matches.
		if (System.getProperty("os.name").toLowerCase().indexOf("mac") != -1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final AppEventHandle addAppListener(AppVisibilityListener listener) {
		// Removal needs this same forwarder object, so callers must pass back exactly the handle
		// returned here to removeAppListener.
		AppVisibilityForwarder forwarder = new AppVisibilityForwarder(this, listener);
		AppEventHandle handle = new AppEventHandle(forwarder);
		Desktop.getDesktop().addAppEventListener(handle.getListener());
		return handle;
	}

	@Override
	public final void removeAppListener(AppEventHandle handle) {
		Desktop.getDesktop().removeAppEventListener(handle.getListener());
	}

	private static boolean checkProxyHelper() {
		try {
			// Waits at most 5 seconds. Only TRUE means the helper is usable; false or null leads
			// to the install prompt.
			Boolean enabled = MacOSNative.isProxyHelperAvailable().get(5, TimeUnit.SECONDS);
			if (Boolean.TRUE.equals(enabled)) {
				return true;
			} else {
				return promptProxyHelperInstall();
			}
		} catch (ExecutionException | InterruptedException e) {
			// Failures other than a timeout skip the prompt and reach return false.
			logger.error("macOS testProxyHelper failed", e);
		} catch (TimeoutException e) {
			// a helper that doesn't answer is treated like a missing one
			logger.info("Timed out testing if the proxy helper is available");
			return promptProxyHelperInstall();
		}
		return false;
	}

	private static boolean promptProxyHelperInstall() {
		// Only the "Grant Privileges" choice (YES_OPTION) installs the helper. Declining or
		// closing the dialog takes the else branch.
		if (CharlesContext.getInstance().options(
			"Automatic macOS Proxy Configuration",
			"Charles can automatically configure your Network Settings for use with Charles. "
			+ "This requires that you grant privileges to the Charles Proxy Settings application. You only need to do this once. "
			+ "Would you like to do this now?",
			"Allow automatic macOS proxy configuration",
			JOptionPane.YES_NO_OPTION, new String[] {"Grant Privileges", "Not Yet"}, "Grant Privileges") == JOptionPane.YES_OPTION) {
			try {
				logger.info("Installing macOS Proxy Helper");
				MacOSNative.installProxyHelper();
				logger.info("Installed macOS Proxy Helper");

				// give the helper a moment to start
				try {
					// This is a fixed pause. An interrupt only shortens it, and success is still
					// reported.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// ignore
				}

				return true;
			} catch (MacOSNative.MacOSProxyHelperException e) {
				// When installation fails, an error is shown and control falls to return false.
				CharlesContext.getInstance().error("Automatic macOS Proxy Configuration", e.getMessage());
			}
		} else {
			// Declining turns off enable-at-startup and saves the config, but only if it was on,
			// so this notice is shown once.
			boolean autoConfigureProxy = CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().isEnableAtStartup();
			if (autoConfigureProxy) {
				CharlesContext.getInstance().info("Automatic macOS Proxy Configuration",
					"Automatic macOS proxy configuration has now been turned off. You can turn this back on in the Proxy Settings in the Proxy menu.");
				CharlesContext.getInstance().getConfiguration().getProxyConfiguration().getMacOSXConfiguration().setEnableAtStartup(false);
				CharlesContext.getInstance().saveConfig();
			}
		}
		return false;
	}

	@Override
	public final void enableProxies(int port, int securePort, List<String> list) {
		// The order is helper check, then the snapshot, then apply. Any failure sets proxyEnabled
		// to false before anything is applied.
		if (!checkProxyHelper()) {
			logger.info("macOS Proxy helper not available, so cannot enable macOS proxies");
			setProxyEnabled(false);
			return;
		}
		if (savedProxies == null) {
			if (!saveProxies()) {
				setProxyEnabled(false);
				return;
			}
		}
		try {
			// A copy is used so the caller's list is not changed when entries are appended.
			List<String> proxyList = new ArrayList<>();
			if (list != null) {
				proxyList.addAll(list);
			}
			// If any listed application bundle exists, either system-wide or under the user's
			// home, fixed loopback host:port entries are appended to the bypass list.
			if (
				new File("/Applications/1Password 7.app").exists() ||
				new File("/Applications/1Password 6.app").exists() ||
				new File("/Applications/1Password 5.app").exists() ||
				new File("/Applications/1Password 4.app").exists() ||
				new File("/Applications/1Password.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password 7.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password 6.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password 5.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password 4.app").exists() ||
				new File(System.getProperty("user.home") + "/Applications/1Password.app").exists()
			) {
				logger.info("Found 1Password, adding proxy bypass rules to avoid interfering with 1Password browser extensions");
				proxyList.add("127.0.0.1:6258");
				proxyList.add("127.0.0.1:6263");
				proxyList.add("127.0.0.1:10191");
				proxyList.add("127.0.0.1:14821");
				proxyList.add("127.0.0.1:24861");
				proxyList.add("127.0.0.1:25007");
				proxyList.add("127.0.0.1:38151");
				proxyList.add("127.0.0.1:46360");
				proxyList.add("127.0.0.1:49801");
				proxyList.add("127.0.0.1:55730");
				proxyList.add("127.0.0.1:59483");
			}
			// Entries are joined with single spaces and the trailing space is cut off; for
			// example, [a, b] becomes "a b". An empty list leaves "".
			String bypassList = "";
			if (!proxyList.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (String s : proxyList) {
					sb.append(s);
					sb.append(' ');
				}
				bypassList = sb.substring(0, sb.length() - 1);
			}
			// Blocks with no timeout until the native call completes. Only a failure here marks
			// the proxies off after a snapshot exists.
			MacOSNative.enableProxies(port, securePort, bypassList).get();
			setProxyEnabled(true);
		} catch (ExecutionException | InterruptedException e) {
			logger.warn(e.toString(), e);
			setProxyEnabled(false);
		}
	}

	private boolean saveProxies() {
		try {
			// A null dump counts as a failure, which makes enableProxies abort.
			String proxies = MacOSNative.dumpProxies().get();
			if (proxies != null) {
				savedProxies = proxies;
				return true;
			}
			logger.error("Failed to save macOS proxies");
		} catch (ExecutionException | InterruptedException e) {
			logger.error("macOS saveProxies failed", e);
		}
		return false;
	}

	@Override
	public final void restoreProxies() {
		// Does nothing unless a snapshot exists and the proxies are marked enabled.
		if (savedProxies != null && proxyEnabled) {
			try {
				logger.info("Restoring proxy settings");
				Boolean succeeded = MacOSNative.restoreProxies(savedProxies).get();
				// The state goes false only on confirmed success. A false or null result, or an
				// exception, leaves proxyEnabled true, so a later call retries.
				if (Boolean.TRUE.equals(succeeded)) {
					setProxyEnabled(false);
				} else {
					logger.warn("Failed to restore macOS proxies");
				}
			} catch (ExecutionException | InterruptedException e) {
				logger.warn(e.toString(), e);
			}
		}
	}

	@Override
	public final Action enableFullScreen(final Window window, final StartupConfiguration startupConfiguration) {
		// The listener below switches this name between "Enter Full Screen" and "Leave Full
		// Screen" as the window changes state.
		final Action action = new AbstractAction("Enter Full Screen") {
			@Override
			public void actionPerformed(ActionEvent e) {
				tBhd.toggleFullScreen(window);
			}
		};
		try {
			// The eawt classes are looked up by name, so their absence only logs a warning and
			// still returns a usable action.
			Class<?> fullScreenUtilities = Class.forName("com.apple.eawt.FullScreenUtilities");
			fullScreenUtilities.getMethod("setWindowCanFullScreen", Window.class, boolean.class).invoke(fullScreenUtilities, window, Boolean.TRUE);
			Class<?> fullScreenListenerClazz = Class.forName("com.apple.eawt.FullScreenListener");
			// Records the state in the startup configuration, so a later enableFullScreen call
			// restores full screen through the check below.
			InvocationHandler invocationHandler = (proxy, method, args) -> {
				switch (method.getName()) {
					case "windowEnteredFullScreen": {
						startupConfiguration.setFullscreen(true);
						action.putValue(Action.NAME, "Leave Full Screen");
						break;
					}
					case "windowExitedFullScreen": {
						startupConfiguration.setFullscreen(false);
						action.putValue(Action.NAME, "Enter Full Screen");
						break;
					}
				}
				return null;
			};
			Object listener = Proxy.newProxyInstance(fullScreenListenerClazz.getClassLoader(), new Class<?>[] {fullScreenListenerClazz}, invocationHandler);
			fullScreenUtilities.getMethod("addFullScreenListenerTo", Window.class, fullScreenListenerClazz).invoke(fullScreenUtilities, window, listener);
			// The toggle is queued only when the saved setting is full screen; invokeLater runs
			// it on the event thread after pending events.
			if (startupConfiguration.isFullscreen()) {
				SwingUtilities.invokeLater(() -> toggleFullScreen(window));
			}
		} catch (Throwable e) {
			logger.warn("Failed to enable fullscreen mode", e);
		}
		return action;
	}

	/**
	 * Fetches the Application singleton reflectively on each call and asks it to toggle. Any
	 * failure is only logged.
	 */
	private static void toggleFullScreen(Window window) {
		try {
			Class<?> applicationClazz = Class.forName("com.apple.eawt.Application");
			Object application = applicationClazz.getMethod("getApplication").invoke(null);
			application.getClass().getMethod("requestToggleFullScreen", Window.class).invoke(application, window);
		} catch (Throwable e) {
			logger.warn("Failed to toggle fullscreen mode", e);
		}
	}

	@Override
	public final void openInTerminal(File file) {
		try {
			// `open -a Terminal` hands the file to Terminal. inheritIO shares this process's
			// streams, and the launched process is not waited on.
			new ProcessBuilder("/usr/bin/open", "-a", "Terminal", file.getAbsolutePath()).inheritIO().start();
		} catch (IOException e) {
			logger.warn("Failed to open script in Terminal: " + file.getAbsolutePath(), e);
			CharlesContext.getInstance().error("Open in Terminal", "Failed to open script in Terminal: " + file.getAbsolutePath(), e);
		}
	}

	@Override
	public final boolean isProxyEnabled() {
		return proxyEnabled;
	}
}
