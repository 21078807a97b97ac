/*
 * Checks the Window menu frames. One test drives ActiveTableModel directly over a real loopback
 * socket pair and needs no display. The other two build Swing frames on the event thread, and they
 * are skipped when the environment is headless. Those display tests first point the test context
 * at the shared temporary home, then create and read each frame inside invokeAndWait, so each
 * assertion sees the state after the queued events have run.
 */
package com.solsavo.gui.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.TestContexts;
import com.xk72.proxy.Connection;
import com.xk72.proxy.net.SocketEndpoint;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Window menu's frames: the Active Connections table and the Error Log filter.
 */
class FramesTest {

	/**
	 * Static, so every test in the class shares one directory, and TestContexts.initIn uses it as
	 * the application home.
	 */
	@TempDir
	static Path home;

	@Test
	void activeConnectionsShowClientProcessAndTls() throws Exception {
		// Port zero lets the system pick a free loopback port. The client connects before accept
		// is called, so accept returns the server side of that pair at once.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket accepted = server.accept()) {
			// Only the accepted socket's endpoint is given and the other arguments are null; the
			// test relies on the model reading just the name and description.
			Connection connection = new Connection(null, null, new SocketEndpoint(accepted), Connection.Route.HTTP, null);
			// as ClientProcessFilter and the SSL handshake recorders set them
			connection.setName("curl");
			connection.setDescription("TLSv1.3", "TLS_AES_256_GCM_SHA384", null);
			ActiveTableModel model = new ActiveTableModel();
			model.add(connection);
			// Column 2 shows the connection name and column 3 shows "protocol (cipher)". The null
			// third argument of setDescription adds nothing after the parenthesis.
			assertEquals("curl", model.getValueAt(0, 2));
			assertEquals("TLSv1.3 (TLS_AES_256_GCM_SHA384)", model.getValueAt(0, 3));
		}
	}

	@Test
	void errorLogFilterShowsMatchingLines() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		TestContexts.initIn(home);
		LogFrame[] frame = new LogFrame[1];
		// The one-element array lets the lambda hand back the frame built on the event thread.
		SwingUtilities.invokeAndWait(() -> frame[0] = new ErrorLogFrame());
		frame[0].logMessage("alpha line\n");
		frame[0].logMessage("beta line\n");
		// The filter "BETA" matches "beta line" regardless of case, so only that line stays in the
		// pane.
		SwingUtilities.invokeAndWait(() -> filterField(frame[0]).setText("BETA"));
		SwingUtilities.invokeAndWait(() -> assertEquals("beta line\n", frame[0].logPane.getText()));
		// An empty filter brings back every logged line, in the order they were logged.
		SwingUtilities.invokeAndWait(() -> filterField(frame[0]).setText(""));
		SwingUtilities.invokeAndWait(() -> assertEquals("alpha line\nbeta line\n", frame[0].logPane.getText()));
	}

	@Test
	void rightClickBelowTheRowsOfActiveConnections() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		TestContexts.initIn(home);
		SwingUtilities.invokeAndWait(() -> {
			ActiveConnectionsFrame frame = new ActiveConnectionsFrame();
			JTable table = (JTable) frame.getInitialFocusComponent();
			// the popup trigger on the table's empty area, where no row and so no connection is
			MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, 10, 1, true, MouseEvent.BUTTON3);
			// dispatchEvent delivers the press synchronously, so the consumed flag can be checked
			// right after.
			table.dispatchEvent(click);
			// Shutting down before asserting stops the frame even when the assertion then fails.
			frame.shutdown();
			assertTrue(click.isConsumed());
		});
	}

	/**
	 * Depth-first search for the first JTextField in the container, which the test takes to be the
	 * filter field; it returns null when there is none.
	 */
	private static JTextField filterField(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField field) {
				return field;
			}
			// A match below a child is searched twice, once to test for it and again to return it.
			if (child instanceof Container container && filterField(container) != null) {
				return filterField(container);
			}
		}
		return null;
	}
}
