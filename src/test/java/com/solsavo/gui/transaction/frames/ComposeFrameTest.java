/*
 * Runs a recorded request through Compose end to end against a local HTTP server. A request is
 * sent through a started proxy into a new recording session, collected back, and passed to the
 * compose action, which adds a TransactionPair next to it. A ComposeFrame is opened on that pair,
 * and the test waits for the request editor's URL field, edits its path and executes. It then
 * checks the server's hits and the recorded transaction, reverts, and checks the pair's
 * replacement.
 */
package com.solsavo.gui.transaction.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.gui.transaction.actions.TransactionComposeAction;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Under Xvfb: Compose edits the composed pair's copy of a recorded request, so Execute sends the
 * edit while the recorded transaction stays as it was, and Revert brings the copy back to it.
 */
class ComposeFrameTest {

	@TempDir
	static Path home;

	@Test
	void composeSendsTheEditAndLeavesTheRecordingAsItWas() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		// Sets user.home to the temporary directory for the whole JVM before the proxy starts.
		System.setProperty("user.home", home.toString());
		final List<String> hits = new CopyOnWriteArrayList<>();
		// Binds to loopback on port 0 so the system picks a free port; each hit records the
		// request URI with its query.
		final HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", exchange -> {
			hits.add(exchange.getRequestURI().toString());
			// A length of -1 sends the 200 response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		origin.start();
		final CharlesContext context = TestContexts.startProxy();
		context.getProxyManager().setRecordingSession(new Session2());
		final String base = "http://localhost:" + origin.getAddress().getPort();
		// Sends the first request through the proxy and waits for the reply, so the recording
		// holds it before it is collected.
		TestContexts.throughProxy(context).build()
				.send(HttpRequest.newBuilder(URI.create(base + "/echo?n=1")).build(), HttpResponse.BodyHandlers.discarding());
		final TransactionCollector collector = new TransactionCollector();
		collector.addAll(new ModelNode2[] { context.getProxyManager().getRecordingSession() });
		// The first collected item is the request just sent.
		final TransactionRecord recorded = collector.getItems().get(0);

		new TransactionComposeAction(recorded).actionPerformed(null);
		// The compose action adds a TransactionPair under the recorded transaction's parent; the
		// first pair found there is used.
		final TransactionPair pair = (TransactionPair) recorded.getParent().getChildren().stream().filter(TransactionPair.class::isInstance).findFirst().orElseThrow();
		final ComposeFrame[] frame = new ComposeFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new ComposeFrame(null);
			frame[0].setModel(pair);
		});
		// the editor fills in its view in the background
		final JTextField[] url = new JTextField[1];
		final long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms until the editor holds a field ending in /echo; the 10-second deadline
		// is shared with the wait for the server hit below.
		while (url[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> url[0] = urlField(frame[0].requestEditor.getComponent()));
		}
		// The new URL has no query, yet the expected hit is /composed?n=1, carrying over the
		// recorded query.
		SwingUtilities.invokeAndWait(() -> {
			// the user's part: a new path in the URL field, then Execute
			url[0].setText(base + "/composed");
			new ExecuteAction(frame[0]).actionPerformed(null);
		});
		while (!hits.contains("/composed?n=1") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Exactly two hits, in order: the recorded request and then the composed one.
		assertEquals(List.of("/echo?n=1", "/composed?n=1"), hits);
		assertEquals("/echo?n=1", recorded.getFile(), "the recorded transaction is unchanged");

		SwingUtilities.invokeAndWait(() -> new RevertAction(frame[0]).actionPerformed(null));
		assertEquals("/echo?n=1", pair.getReplacement().getFile(), "Revert restores the copy");
		origin.stop(0);
		context.getProxyManager().stop();
	}

	/**
	 * Depth-first search for the first JTextField whose text ends in /echo, the recorded URL shown
	 * without its query.
	 */
	private static JTextField urlField(final Container c) {
		for (final Component child : c.getComponents()) {
			if (child instanceof JTextField field && field.getText().endsWith("/echo")) {
				return field;
			}
			final JTextField found = child instanceof Container cc ? urlField(cc) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
