package com.solsavo.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.config.Category;
import com.solsavo.config.Configuration;
import com.solsavo.config.GistConfiguration;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.xk72.common.net.Location;
import com.xk72.util.XmlFiles;

import java.awt.Color;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under a display (Xvfb): Proxy > DNS Settings opens the settings dialog with the configuration's
 * value, and Done stores the changed value in the configuration and its file; Done in Proxy >
 * Proxy Settings applies a new port at once; User Interface settings reach the open window at once,
 * and only a font change there asks for a restart; Publish Gist settings keep an enterprise token;
 * Proxy Settings save with SOCKS off and a dynamic SOCKS port; a highlight category keeps its colour;
 * Web Interface settings of an enabled interface offer anonymous access.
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

	/** Proxy Settings save while SOCKS is off with a dynamic port, whose port field is then empty and disabled. */
	@Test
	void proxySettingsDoneSavesWithSOCKSOffAndADynamicPort() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		ProxyConfiguration proxy = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
		proxy.setEnableSOCKSProxy(false);
		proxy.setDynamicSOCKSPort(true);
		SettingsDialog dialog = openFromMenu(frame, frame.proxySettingsAction);
		SwingUtilities.invokeLater(((AbstractButton) find(dialog, c -> c instanceof AbstractButton b && "Done".equals(b.getText())))::doClick);
		Window error = await(w -> w instanceof JDialog d && "SOCKS Proxy Port Error".equals(d.getTitle()), 3_000);
		if (error != null) {
			SwingUtilities.invokeAndWait(error::dispose);
		}
		assertNull(error, "no error for the disabled SOCKS port");
		assertFalse(dialog.isShowing(), "Done closed the dialog");
	}

	/** A highlight category whose colour is not a preset keeps that colour when its editor saves. */
	@Test
	void highlightCategoryRetainsANonPresetColour() throws Exception {
		TestContexts.startGui(home);
		Category category = new Category();
		category.setLocation(new Location("http", "a.example"));
		category.setColor(new Color(0x123456));
		SwingUtilities.invokeAndWait(() -> {
			HighlightSettingsPanel.CategoryPanel editor = new HighlightSettingsPanel.CategoryPanel(null);
			editor.setValue(category);
			editor.save();
		});
		assertEquals(new Color(0x123456), category.getColor());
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

	/** Done in Preferences with a new configuration gives no restart notice; a display font change does. */
	@Test
	void onlyAFontChangeAsksForARestart() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		Predicate<Window> notice = w -> w instanceof JDialog d && "Display Font Changes".equals(d.getTitle());
		SettingsDialog first = openFromMenu(frame, frame.preferencesAction);
		SwingUtilities.invokeLater(((AbstractButton) find(first, c -> c instanceof AbstractButton b && "Done".equals(b.getText())))::doClick);
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(() -> { });
		for (Window w : Window.getWindows()) {
			assertFalse(notice.test(w) && w.isShowing(), "no notice without a change");
		}

		SettingsDialog second = openFromMenu(frame, frame.preferencesAction);
		SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(second, c -> c instanceof JComboBox<?> b && "Default".equals(b.getItemAt(0)) && b.getItemAt(1) instanceof String)).setSelectedIndex(1));
		SwingUtilities.invokeLater(((AbstractButton) find(second, c -> c instanceof AbstractButton b && "Done".equals(b.getText())))::doClick);
		Window shown = await(notice);
		assertNotNull(shown, "notice after a font change");
		SwingUtilities.invokeAndWait(shown::dispose);
	}

	/** Publish Gist settings reopened with an enterprise token warn of nothing and keep both; Deauthorize keeps the dialog on screen. */
	@Test
	void gistSettingsKeepAnEnterpriseTokenAndStayOnScreen() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		GistConfiguration gist = CharlesContext.getInstance().getConfiguration().getGistConfiguration();
		gist.setToken("t0ken");
		gist.setEnterpriseGitHub(true);
		gist.setEnterpriseUrl("http://127.0.0.1:22090");
		JMenuItem item = null;
		for (int i = 0; item == null && i < frame.getJMenuBar().getMenuCount(); i++) {
			item = (JMenuItem) find(frame.getJMenuBar().getMenu(i).getPopupMenu(), c -> c instanceof JMenuItem m && "Publish Gist Settings...".equals(m.getText()));
		}
		SwingUtilities.invokeLater(item::doClick);
		SettingsDialog dialog = (SettingsDialog) await(w -> w instanceof SettingsDialog);
		assertNotNull(dialog, "settings dialog shown");
		Thread.sleep(1000);
		GistIntegrationSettingsPanel[] panel = new GistIntegrationSettingsPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = (GistIntegrationSettingsPanel) find(dialog, c -> c instanceof GistIntegrationSettingsPanel));
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof JDialog d && "Publish Gist".equals(d.getTitle()) && w.isShowing(), "no warning");
		}
		assertTrue(panel[0].enterpriseGitHub.isSelected());
		assertEquals("t0ken", panel[0].token.getText());

		SwingUtilities.invokeAndWait(((AbstractButton) find(dialog, c -> c instanceof AbstractButton b && "Deauthorize".equals(b.getText())))::doClick);
		assertTrue(dialog.getHeight() < dialog.getGraphicsConfiguration().getBounds().height, "dialog height " + dialog.getHeight());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	/** Web Interface settings opened while the interface is enabled let the user tick anonymous access. */
	@Test
	void anonymousAccessCanBeTickedInSettingsOfAnEnabledWebInterface() throws Exception {
		CharlesFrame frame = TestContexts.startGui(home);
		CharlesContext.getInstance().getConfiguration().getRemoteControlConfiguration().setEnabled(true);
		SettingsDialog dialog = openFromMenu(frame, frame.remoteControlSettingsAction);
		AtomicReference<Component> box = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> box.set(find(dialog, c -> c instanceof JCheckBox b && "Allow anonymous access".equals(b.getText()))));
		assertTrue(box.get().isEnabled(), "anonymous access can be ticked");
		SwingUtilities.invokeAndWait(dialog::dispose);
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
		return await(wanted, 90_000);
	}

	private static Window await(Predicate<Window> wanted, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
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
