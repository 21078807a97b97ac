package com.solsavo.gui.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.CharlesContext;
import com.solsavo.config.Configuration;
import com.solsavo.config.UserInterfaceConfiguration;
import com.solsavo.gui.CharlesEULAFrame;
import com.solsavo.gui.CharlesFrame;
import com.xk72.util.XmlFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under a display (Xvfb): Proxy > DNS Settings opens the settings dialog with the configuration's
 * value, and Done stores the changed value in the configuration and its file.
 */
class SettingsDialogTest {

	@TempDir
	Path home;

	@Test
	void dnsSettingsChangedAndConfirmedAreWrittenToTheConfiguration() throws Exception {
		Path configFile = home.resolve("config").resolve("charles.config");
		CharlesFrame frame = startedFrame(home);

		// the menu item of the Proxy menu that carries the DNS settings action
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
				JMenu menu = frame.getJMenuBar().getMenu(i);
				for (int j = 0; j < menu.getItemCount(); j++) {
					JMenuItem mi = menu.getItem(j);
					if (mi != null && mi.getAction() == frame.dnsSettingsAction) {
						item.set(mi);
					}
				}
			}
		});
		assertNotNull(item.get(), "DNS Settings menu item");

		boolean before = CharlesContext.getInstance().getConfiguration().getDnsConfiguration().getPreferIPv6addresses();
		SwingUtilities.invokeLater(item.get()::doClick);
		SettingsDialog dialog = (SettingsDialog) await(w -> w instanceof SettingsDialog, false);
		assertNotNull(dialog, "settings dialog shown");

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
		assertEquals(!before, ((Configuration) XmlFiles.readXml(configFile.toFile())).getDnsConfiguration().getPreferIPv6addresses());
	}

	/** Starts the GUI once per JVM, with its configuration and data under the given folder, and returns the main window. */
	private static CharlesFrame startedFrame(Path home) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Path configFile = Files.createDirectories(home.resolve("config")).resolve("charles.config");
		System.setProperty("charles.config", configFile.toString());
		System.setProperty("charles.data", Files.createDirectories(home.resolve("data")).toString());

		// the configuration and data folders are read from these properties on every save, so a
		// GUI already started by another test in this JVM saves here too
		if (CharlesContext.getInstance() == null) {
			// a proxy port of the system's choosing, so the start does not depend on 8888 being free
			Configuration initial = new Configuration();
			initial.getProxyConfiguration().setDynamicHTTPPort(true);
			XmlFiles.writeXml(configFile.toFile(), initial);
			Thread start = new Thread(() -> com.solsavo.main.Main.main(new String[0]), "gui-start");
			start.setDaemon(true);
			start.start();
		}

		CharlesFrame frame = (CharlesFrame) await(w -> w instanceof CharlesFrame, true);
		assertNotNull(frame, "main window shown");
		return frame;
	}

	/** Preferences > User Interface: always on top and the memory indicator reach the open window at once, as the panel's save sets them. */
	@Test
	void userInterfaceSettingsApplyToTheOpenWindowAtOnce() throws Exception {
		CharlesFrame frame = startedFrame(home);
		UserInterfaceConfiguration ui = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
		boolean onTop = frame.isAlwaysOnTop();
		SwingUtilities.invokeAndWait(() -> {
			ui.setAlwaysOnTop(!onTop);
			ui.setShowMemoryUsage(true);
		});
		assertEquals(!onTop, frame.isAlwaysOnTop());
		assertTrue(frame.memoryIndicatorLabel.isVisible());
	}

	private static Window await(Predicate<Window> wanted, boolean agreeToEula) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 90_000;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(250);
			for (Window w : Window.getWindows()) {
				if (agreeToEula && w instanceof CharlesEULAFrame && w.isShowing()) {
					// the user's part: agree to the licence agreement shown at first start
					AbstractButton agree = (AbstractButton) find(w, c -> c instanceof AbstractButton b && b.getText() != null && b.getText().contains("Agree"));
					if (agree != null) {
						SwingUtilities.invokeLater(agree::doClick);
					}
				} else if (wanted.test(w) && w.isShowing()) {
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
