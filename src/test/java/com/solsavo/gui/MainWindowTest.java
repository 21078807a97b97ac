package com.solsavo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import com.solsavo.config.Configuration;
import com.xk72.util.XmlFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GUI start (run under Xvfb) opens the main window with its menus.
 */
class MainWindowTest {

	@TempDir
	Path home;

	@Test
	void guiStartOpensMainWindowWithMenus() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Path configFile = Files.createDirectories(home.resolve("config")).resolve("charles.config");
		System.setProperty("charles.config", configFile.toString());
		// a free proxy port, so that the start does not stop at "Failed to bind proxy port 8888" when that port is taken
		Configuration configuration = new Configuration();
		try (ServerSocket free = new ServerSocket(0)) {
			configuration.getProxyConfiguration().setPort(free.getLocalPort());
		}
		XmlFiles.writeXml(configFile.toFile(), configuration);
		System.setProperty("charles.data", Files.createDirectories(home.resolve("data")).toString());

		Thread start = new Thread(() -> com.solsavo.main.Main.main(new String[0]), "gui-start");
		start.setDaemon(true);
		start.start();

		CharlesFrame frame = null;
		long deadline = System.currentTimeMillis() + 90_000;
		while (frame == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(250);
			for (Window w : Window.getWindows()) {
				if (w instanceof CharlesEULAFrame && w.isShowing()) {
					// the user's part: agree to the licence agreement shown at first start
					clickButton(w, "Agree");
				} else if (w instanceof CharlesFrame f && f.isShowing()) {
					frame = f;
				}
			}
		}
		assertNotNull(frame, "main window shown");

		List<String> menus = new ArrayList<>();
		CharlesFrame shown = frame;
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = shown.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				menus.add(bar.getMenu(i).getText());
			}
		});
		assertEquals(List.of("File", "Edit", "View", "Proxy", "Tools", "Window", "Help"), menus);
	}

	private static void clickButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton b && b.getText() != null && b.getText().contains(text)) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
			if (child instanceof Container cc) {
				clickButton(cc, text);
			}
		}
	}
}
