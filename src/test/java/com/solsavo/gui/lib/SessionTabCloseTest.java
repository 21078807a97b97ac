package com.solsavo.gui.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.session.SessionFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under Xvfb, in the running GUI: closing the recording session's tab by the tab popup or the close
 * mark asks to save first; Save in that prompt saves and closes, and recording stops.
 */
class SessionTabCloseTest {

	@TempDir
	Path home;

	@Test
	void tabCloseAsksToSaveAndStopsRecording() throws Exception {
		CharlesFrame main = TestContexts.startGui(home);
		for (long deadline = System.currentTimeMillis() + 90_000; main.desktop.getFrames().isEmpty() && System.currentTimeMillis() < deadline;) {
			Thread.sleep(250);
		}
		assertFalse(main.desktop.getFrames().isEmpty(), "main window shown with its first session");

		TabbedDesktopPane desktop = main.desktop;
		SessionFrame recording = (SessionFrame) desktop.getFrames().get(0);
		// recording into the selected session, then a second session in its own tab
		SwingUtilities.invokeAndWait(() -> CharlesContext.getInstance().getProxyManager().setRecordingSession(recording.getSession()));
		SwingUtilities.invokeAndWait(() -> main.newSessionAction.actionPerformed(new ActionEvent(main, 0, "new")));
		assertEquals(recording.getSession(), CharlesContext.getInstance().getProxyManager().getRecordingSession());
		File saved = home.resolve("recorded.chlz").toFile();
		recording.setFile(saved);
		recording.setDirty(true);

		JMenuItem close = (JMenuItem) new TabPopupMenu(desktop, recording).getComponent(0);
		assertTrue(closeAnswering("Cancel", close::doClick), "the popup's Close asks first");
		assertTrue(desktop.getFrames().contains(recording), "Cancel keeps the tab");

		assertTrue(closeAnswering("Save", () -> desktop.closeTab(desktop.tabs.indexOfComponent(recording))), "the close mark asks first");
		assertTrue(saved.length() > 0, "Save wrote the session");
		assertFalse(desktop.getFrames().contains(recording), "Save closes the tab");
		assertNull(CharlesContext.getInstance().getProxyManager().getRecordingSession(), "recording stopped");
		assertEquals(1, desktop.getFrames().size());
	}

	/** Runs the close on the event thread and presses the button in the "Unsaved Changes" prompt; true if it was shown. */
	private static boolean closeAnswering(String button, Runnable close) throws Exception {
		AtomicBoolean asked = new AtomicBoolean();
		Thread answer = new Thread(() -> {
			try {
				while (!asked.get()) {
					Thread.sleep(100);
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog d && d.isShowing() && "Unsaved Changes".equals(d.getTitle()) && click(d, button)) {
							asked.set(true);
						}
					}
				}
			} catch (InterruptedException e) {
				// no prompt was shown
			}
		});
		answer.start();
		SwingUtilities.invokeAndWait(close);
		answer.interrupt();
		answer.join();
		return asked.get();
	}

	private static boolean click(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton b && b.isShowing() && text.equals(b.getText())) {
				SwingUtilities.invokeLater(b::doClick);
				return true;
			}
			if (child instanceof Container cc && click(cc, text)) {
				return true;
			}
		}
		return false;
	}
}
