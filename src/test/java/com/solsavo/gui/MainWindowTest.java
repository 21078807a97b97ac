package com.solsavo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solsavo.TestContexts;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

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
		CharlesFrame shown = TestContexts.startGui(home);

		List<String> menus = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = shown.getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				menus.add(bar.getMenu(i).getText());
			}
		});
		assertEquals(List.of("File", "Edit", "View", "Proxy", "Tools", "Window", "Help"), menus);
	}
}
