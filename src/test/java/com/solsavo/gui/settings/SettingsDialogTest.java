package com.solsavo.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.config.Configuration;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.xk72.util.XmlFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under a display (Xvfb): Proxy > DNS Settings opens the settings dialog with the configuration's
 * value, and Done stores the changed value in the configuration and its file; Done in Proxy >
 * Proxy Settings applies a new port at once; User Interface settings reach the open window at once.
 */
class SettingsDialogTest {

	@TempDir
	Path home;

	@Test
	void dnsSettingsChangedAndConfirmedAreWrittenToTheConfiguration() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		boolean before = CharlesContext.getInstance().getConfiguration().getDnsConfiguration().getPreferIPv6addresses();
		SettingsDialog dialog = openFromMenu(frame, frame.dnsSettingsAction);

		AtomicReference<JCheckBox> box = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> box.set((JCheckBox) find(dialog, c -> c instanceof JCheckBox b && b.getText().startsWith("Prefer IPv6"))));
		assertEquals(before, box.get().isSelected(), "the dialog shows the configuration's value");

		SwingUtilities.invokeAndWait(() -> {
			box.get().doClick();
			((AbstractButton) find(dialog, c -> c instanceof AbstractButton b && "Done".equals(b.getText()))).doClick();
		});
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(!before, CharlesContext.getInstance().getConfiguration().getDnsConfiguration().getPreferIPv6addresses());
		// Done also saved the configuration file
		assertEquals(!before, ((Configuration) XmlFiles.readXml(home.resolve("config").resolve("charles.config").toFile())).getDnsConfiguration().getPreferIPv6addresses());
	}

	@Test
	void proxyPortChangedInProxySettingsIsListenedOnAtOnce() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		SettingsDialog dialog = openFromMenu(frame, frame.proxySettingsAction);

		SwingUtilities.invokeAndWait(() -> {
			// the HTTP proxy's port field and its dynamic-port box come first on the Proxies tab
			AbstractButton dynamic = (AbstractButton) find(dialog, c -> c instanceof JCheckBox b && b.getText().startsWith("Use a dynamic port"));
			if (dynamic.isSelected()) {
				dynamic.doClick();
			}
			((JTextField) find(dialog, c -> c instanceof JTextField)).setText(String.valueOf(port));
			((AbstractButton) find(dialog, c -> c instanceof AbstractButton b && "Done".equals(b.getText()))).doClick();
		});

		assertEquals(port, CharlesContext.getInstance().getProxyManager().getHttpPort());
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
			assertTrue(socket.isConnected());
		}
	}

	/** Preferences > User Interface: always on top and the memory indicator reach the open window at once, as the panel's save sets them. */
	@Test
	void userInterfaceSettingsApplyToTheOpenWindowAtOnce() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		UserInterfaceConfiguration ui = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
		boolean onTop = frame.isAlwaysOnTop();
		SwingUtilities.invokeAndWait(() -> {
			ui.setAlwaysOnTop(!onTop);
			ui.setShowMemoryUsage(true);
		});
		assertEquals(!onTop, frame.isAlwaysOnTop());
		assertTrue(frame.memoryIndicatorLabel.isVisible());
	}

	/** Clicks the menu item that carries the action and waits for the settings dialog it opens. */
	private static SettingsDialog openFromMenu(CharlesFrame frame, Action action) throws Exception {
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				JMenu menu = frame.getJMenuBar().getMenu(i);
				for (int j = 0; j < menu.getItemCount(); j++) {
					JMenuItem mi = menu.getItem(j);
					if (mi != null && mi.getAction() == action) {
						item.set(mi);
					}
				}
			}
		});
		assertNotNull(item.get(), "menu item");
		SwingUtilities.invokeLater(item.get()::doClick);
		SettingsDialog dialog = (SettingsDialog) await(w -> w instanceof SettingsDialog);
		assertNotNull(dialog, "settings dialog shown");
		return dialog;
	}

	private static Window await(Predicate<Window> wanted) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 90_000;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(250);
			for (Window w : Window.getWindows()) {
				if (wanted.test(w) && w.isShowing()) {
					return w;
				}
			}
		}
		return null;
	}

	private static Component find(Container c, Predicate<Component> wanted) {
		for (Component child : c.getComponents()) {
			if (wanted.test(child)) {
				return child;
			}
			if (child instanceof Container cc) {
				Component found = find(cc, wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
