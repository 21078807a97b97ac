/*
 * Records one page fetched through the proxy, then validates it. A local origin serves HTML with
 * mismatched tags, the proxy records the exchange into a new Session2, and a TransactionCollector
 * gathers it. Map Remote sends validator.w3.org to a local ValidatorServer. An anonymous
 * ValidationTask stores the visitor in onValidated and releases a latch in onValidationFailed. The
 * test waits on that latch, then reads the ValidatedTransaction two levels below the visitor.
 */
package com.solsavo.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.tools.MapMapping;
import com.solsavo.tools.MapTool;
import com.solsavo.tools.MapToolConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.xk72.common.net.Location;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.validator.ValidatorServer;

/**
 * Validate posts a recorded page to the markup validator (the stand-in, reached through Map Remote
 * as the README says) and files the errors it reports on the validated transaction.
 */
class ValidationTaskTest {

	@TempDir
	static Path home;

	@Test
	void aPageWithErrorsIsReportedInvalidWithItsErrors() throws Exception {
		System.setProperty("user.home", home.toString());
		// Port 0 lets the system pick a free loopback port, which is read back through getAddress.
		final HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", exchange -> {
			// The markup closes p while b is still open, and closes a span that was never opened.
			final byte[] body = "<!DOCTYPE html><html><head><title>t</title></head><body><p><b>x</p></span></body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// A fixed length is given, so the body is sent with a Content-Length header.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		origin.start();
		final CharlesContext context = TestContexts.startProxy();
		// A new session is set before the request, so the exchange is recorded into an empty
		// session.
		context.getProxyManager().setRecordingSession(new Session2());
		TestContexts.throughProxy(context).build()
				.send(HttpRequest.newBuilder(URI.create("http://localhost:" + origin.getAddress().getPort() + "/page.html")).build(), HttpResponse.BodyHandlers.discarding());
		final TransactionCollector collector = new TransactionCollector();
		// The whole recording session is passed in as a single node for the collector to gather
		// from.
		collector.addAll(new ModelNode2[] { context.getProxyManager().getRecordingSession() });

		// try-with-resources closes the validator server whether or not the assertions pass.
		try (ValidatorServer validator = new ValidatorServer(0)) {
			final MapTool tool = context.getTool(MapTool.class);
			final MapToolConfiguration config = (MapToolConfiguration) tool.getConfiguration();
			final MapMapping mapping = new MapMapping();
			mapping.setSourceLocation(new Location(null, "validator.w3.org"));
			// Requests to validator.w3.org are redirected over http to the local server's port.
			mapping.setDestLocation(new Location("http", "localhost", validator.getPort()));
			config.setMappings(new ArrayList<>(List.of(mapping)));
			config.setToolEnabled(true);
			tool.update();

			final CountDownLatch done = new CountDownLatch(1);
			// A one-element array lets the anonymous subclass store the visitor, since captured
			// local variables must be effectively final.
			final ValidatorVisitor[] results = new ValidatorVisitor[1];
			assertTrue(new ValidationTask(collector.getItems().toArray(new ModelNode2[0])) {
				@Override
				protected void onValidated() {
					results[0] = visitor;
				}

				@Override
				protected void onValidationFailed() {
					done.countDown();
				}
			}.validate());
			// Waits at most 20 seconds for the latch before the assertion fails.
			assertTrue(done.await(20, TimeUnit.SECONDS), "validation finished");
			// the visitor files the validated transaction under its host
			final ValidatedTransaction validated = (ValidatedTransaction) results[0].getChildren().get(0).getChildren().get(0);
			assertFalse(validated.isCancelled(), "the validator answered");
			assertFalse(validated.isInProgress(), "the page is invalid");
			// the names under which the task files them and the result panel's Errors row reads them
			assertEquals(2, validated.getWarningCount());
			assertEquals(2, validated.getWarnings().size());
		} finally {
			// Runs even when an assertion fails, so the origin server and the proxy are always
			// stopped.
			origin.stop(0);
			context.getProxyManager().stop();
		}
	}
}
