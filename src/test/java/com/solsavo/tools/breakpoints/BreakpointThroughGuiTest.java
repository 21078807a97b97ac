/*
 * Runs the full GUI and checks that a breakpoint holds a request until someone presses Execute. It
 * points user.home at a temporary directory, starts an origin server and the GUI, and installs one
 * enabled breakpoint on the origin's /held location. An HTTP/1.1 client then sends a request
 * through the proxy asynchronously. After a one-second pause the response must still be pending.
 * pressExecute then searches the open windows for an Execute button and clicks it, and the
 * origin's body must arrive within ten seconds.
 */
package com.solsavo.tools.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.sun.net.httpserver.HttpServer;
import com.xk72.common.net.Location;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A breakpoint holds a request in the Breakpoints window of the running GUI (run under Xvfb)
 * until Execute is pressed; the headless context can't fire one.
 */
class BreakpointThroughGuiTest {

	@TempDir
	Path home;

	@Test
	void aBreakpointHoldsARequestUntilExecuted() throws Exception {
		// Set before the GUI starts, so anything it resolves from user.home during startup points
		// at the temporary directory.
		System.setProperty("user.home", home.toString());
		final HttpServer origin = TestContexts.origin("hello world");
		TestContexts.startGui(home);

		final CharlesContext context = CharlesContext.getInstance();
		final BreakpointsTool tool = context.getTool(BreakpointsTool.class);
		final BreakpointsConfiguration config = (BreakpointsConfiguration) tool.getConfiguration();
		final BreakpointRule breakpoint = new BreakpointRule(new Location("http", "localhost", origin.getAddress().getPort(), "/held"));
		// Only the request side is kept, so the request is held once and the response passes
		// straight through.
		breakpoint.setResponse(false); // a breakpoint made for a location stops on both sides
		config.setBreakpoints(new ArrayList<>(List.of(breakpoint)));
		config.setToolEnabled(true);
		tool.update();

		final HttpClient client = TestContexts.throughProxy(context)
				.version(HttpClient.Version.HTTP_1_1).build();
		final CompletableFuture<HttpResponse<String>> response = client.sendAsync(
				HttpRequest.newBuilder(URI.create("http://localhost:" + origin.getAddress().getPort() + "/held")).build(),
				HttpResponse.BodyHandlers.ofString());
		// The pause gives the request time to reach the breakpoint; if it had completed anyway,
		// isDone would be true and the assertion fails.
		Thread.sleep(1000);
		assertFalse(response.isDone(), "the request waits at the breakpoint");
		// the user's part: press Execute in the Breakpoints window
		assertTrue(pressExecute(), "Execute button shown");
		assertEquals("hello world", response.get(10, TimeUnit.SECONDS).body());
		origin.stop(0);
	}

	/** Presses Execute in the Breakpoints window once it shows; false if it never does. */
	private static boolean pressExecute() throws InterruptedException {
		// Allows up to 90 seconds for the window to appear, checking every 250 ms, so about 360
		// scans at most.
		final long deadline = System.currentTimeMillis() + 90_000;
		while (System.currentTimeMillis() < deadline) {
			Thread.sleep(250);
			for (final Window w : Window.getWindows()) {
				// Hidden windows are skipped; the first showing window that holds a matching
				// button ends the search.
				if (w.isShowing() && click(w, "Execute")) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean click(final Container c, final String text) {
		for (final Component child : c.getComponents()) {
			// Uses contains rather than equals, so any label including "Execute" matches; the null
			// check covers buttons with no text.
			if (child instanceof AbstractButton b && b.isShowing() && b.getText() != null && b.getText().contains(text)) {
				// The click is posted to the Swing event thread rather than run on the test
				// thread, and true is returned without waiting for the click to happen.
				SwingUtilities.invokeLater(b::doClick);
				return true;
			}
			// Searches depth-first through every nested container and returns as soon as any level
			// below reports a match.
			if (child instanceof Container cc && click(cc, text)) {
				return true;
			}
		}
		return false;
	}
}
