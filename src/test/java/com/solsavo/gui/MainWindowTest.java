/*
 * Starts the full GUI with TestContexts.startGui in a temporary home and works it as a user would,
 * clicking items found by their text with button. Swing state is touched only inside invokeAndWait
 * or invokeLater. In the exit test a second thread answers modal prompts while the close action
 * waits on the event thread.
 */
package com.solsavo.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;
import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyEventStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The GUI start (run under Xvfb) opens the main window with its menus; Exit closes its sessions,
 * asking to save each unsaved one; a closed Active Connections window leaves the proxy.
 */
class MainWindowTest {

	@TempDir
	Path home;

	@Test
	void guiStartOpensMainWindowWithMenus() throws Exception {
		// Menu titles are read on the event thread; invokeAndWait has filled the list before the
		// assertion runs.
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

	@Test
	void exitAsksForEveryUnsavedSessionButNotForAnOpenedFile() throws Exception {
		CharlesFrame main = TestContexts.startGui(home);
		File saved = home.resolve("saved.chlz").toFile();
		Session2 session = new Session2();
		TransactionRecord transaction = new TransactionRecord();
		transaction.setMethod("GET");
		transaction.setProtocol("http");
		transaction.setHost("a.example");
		transaction.setPath("/one");
		transaction.setStatus(ProxyEventStatus.COMPLETE);
		session.addTransaction(transaction);
		// The session is saved and then opened from the file, so its frame starts clean; three new
		// sessions are then marked dirty, giving four frames of which three are unsaved.
		CharlesContext.getInstance().getFileManager().saveSession(session, saved);
		SwingUtilities.invokeAndWait(() -> {
			try {
				CharlesContext.getInstance().getFileManager().loadSession(saved);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			for (int i = 0; i < 3; i++) {
				main.newSessionAction.actionPerformed(null);
				((SessionFrame) main.getSelectedFrame()).setDirty(true);
			}
		});

		// the user's part: Don't Save in each "Unsaved Changes" prompt
		Set<Window> prompts = new HashSet<>();
		// The close action waits inside modal dialogs on the event thread, so prompts are answered
		// from here. The set makes each dialog count and be clicked once although it stays visible
		// over several polls. Each click is posted to the event thread, which the modal loop keeps
		// serving.
		Thread answer = new Thread(() -> {
			while (!Thread.interrupted()) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog d && d.isShowing() && "Unsaved Changes".equals(d.getTitle()) && prompts.add(d)) {
						SwingUtilities.invokeLater(button(d, "Don't Save")::doClick);
					}
				}
				Thread.onSpinWait();
			}
		});
		answer.start();
		// The close runs on the event thread and must return true.
		SwingUtilities.invokeAndWait(() -> assertTrue(new FrameCloseAction(main).apply(false)));
		answer.interrupt();
		// join makes this thread's additions to the set visible before its size is read.
		answer.join();
		assertEquals(3, prompts.size(), "asked for the three unsaved sessions only");
		assertTrue(main.desktop.getFrames().isEmpty(), "every session closed");
	}

	@Test
	void activeConnectionsClosedAndReopenedLeavesTheProxyAnswering() throws Exception {
		CharlesFrame main = TestContexts.startGui(home);
		HttpServer origin = TestContexts.origin("answer");
		// the user's part: Window > Active Connections, File > Close, Window > Active Connections
		SwingUtilities.invokeAndWait(() -> {
			// Menu 5 is Window and 0 is File, in the order the first test checks; a JMenu's items
			// live in its popup menu, so the search starts there.
			button(main.getJMenuBar().getMenu(5).getPopupMenu(), "Active Connections").doClick();
			button(main.getJMenuBar().getMenu(0).getPopupMenu(), "Close Active Connections").doClick();
			button(main.getJMenuBar().getMenu(5).getPopupMenu(), "Active Connections").doClick();
		});
		// A request through the proxy to a local origin must still get the origin's answer after
		// the window was closed and reopened.
		HttpResponse<String> response = TestContexts.throughProxy(CharlesContext.getInstance()).build().send(
				HttpRequest.newBuilder(URI.create("http://localhost:" + origin.getAddress().getPort() + "/")).build(),
				HttpResponse.BodyHandlers.ofString());
		// The origin stops at once with no grace period, the response being already in hand.
		origin.stop(0);
		assertEquals("answer", response.body());
	}

	/**
	 * Depth-first search of the component tree for the first button whose text matches exactly, or
	 * null when none does.
	 */
	private static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			AbstractButton found = child instanceof AbstractButton b && text.equals(b.getText()) ? b
					: child instanceof Container cc ? button(cc, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
