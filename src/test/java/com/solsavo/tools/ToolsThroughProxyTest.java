/*
 * Runs the tools against a real proxy. Once per class it starts two loopback origin servers and
 * the proxy context, builds an HttpClient that goes through the proxy, and records what the first
 * origin receives in static maps. Each test fetches a tool with getTool, edits that tool's live
 * configuration object, calls update to apply it, then sends requests and checks what the client
 * and the origins see. The proxy and the origins are shared, so disableTools runs after every
 * test, and tests that add server contexts or recording patterns remove them again.
 */
package com.solsavo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.CharlesContext;
import com.solsavo.TestContexts;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;
import com.solsavo.repeat.RepeatSession;
import com.solsavo.ssl.SslLocationSelector;
import com.solsavo.tools.rewrite.RewriteConfiguration;
import com.solsavo.tools.rewrite.RewriteRule;
import com.solsavo.tools.rewrite.RewriteSet;
import com.solsavo.tools.rewrite.RewriteTool;
import com.solsavo.tools.spi.lib.CharlesTool;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEventStatus;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tools as the running program uses them: the headless context starts the proxy on loopback
 * and loads the tools from init.properties (Breakpoints need the main window: held GUI test);
 * each test sets a tool's configuration as its settings
 * panel would, applies it with update(), and sends a request through the proxy to a local origin.
 */
class ToolsThroughProxyTest {

	@TempDir
	static Path home;

	static CharlesContext context;
	static HttpServer origin;
	static HttpServer otherOrigin;
	/**
	 * Built once from the started context's proxy settings; every request made through get uses
	 * it.
	 */
	static HttpClient client;
	/** Request headers the origin saw last, by lower-case name. */
	static final Map<String, String> seen = new ConcurrentHashMap<>();
	/** Requests the origin answered, by path. */
	static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

	@BeforeAll
	static void start() throws IOException {
		// Set before the context starts, so anything that later reads user.home resolves into the
		// temporary folder.
		System.setProperty("user.home", home.toString());
		// Port 0 picks a free port and backlog 0 takes the system default; tests read the port
		// back from getAddress.
		origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", exchange -> {
			// Cleared first, so seen holds only the latest request's headers.
			seen.clear();
			// Counted per path; the repeat test waits on this count.
			hits.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
			// Names are lower-cased so that lookups don't depend on the case the proxy sent, and
			// repeated headers are joined with commas.
			exchange.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), String.join(",", v)));
			final byte[] body = "hello world".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			// The cache headers and validators give the no-caching test something to remove on the
			// way back.
			exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
			exchange.getResponseHeaders().set("ETag", "\"v1\"");
			exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
			exchange.getResponseHeaders().set("Set-Cookie", "id=1");
			// A known length, so the body goes out fixed-length.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		origin.start();
		otherOrigin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		otherOrigin.createContext("/", exchange -> {
			// Echoes its own path, so a body such as other /b/page shows both which server
			// answered and the path it received.
			final byte[] body = ("other " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		otherOrigin.start();

		context = TestContexts.startProxy();
		// throughProxy gives a client builder aimed at the running proxy, limited here to
		// HTTP/1.1.
		client = TestContexts.throughProxy(context)
				.version(HttpClient.Version.HTTP_1_1).build();
	}

	@AfterAll
	static void stop() {
		origin.stop(0);
		otherOrigin.stop(0);
		context.getProxyManager().stop();
	}

	/** Switches every tool off again, so each test sees only its own tool. */
	@AfterEach
	void disableTools() {
		// Only filter tools whose configuration has an enable switch are turned off here; the
		// reverse proxy tests also switch their tool off in finally blocks.
		for (final CharlesTool tool : context.getAllTools()) {
			if (tool instanceof AbstractFilterTool filterTool && filterTool.getConfiguration() instanceof EnabledToolConfiguration c) {
				c.setToolEnabled(false);
				// update is called so the change takes effect, as after every configuration edit
				// in these tests.
				tool.update();
			}
		}
	}

	static String url(final HttpServer server, final String path) {
		// Uses localhost, the same host name that location puts into patterns, so patterns built
		// with location match these URLs.
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	static Location location(final HttpServer server, final String path) {
		return new Location("http", "localhost", server.getAddress().getPort(), path);
	}

	/**
	 * Extra headers come as name and value pairs; an odd count makes headers[i + 1] run past the
	 * end of the array.
	 */
	static HttpResponse<String> get(final String url, final String... headers) throws Exception {
		final HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url));
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		// The client decodes the response body into a string.
		return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void rewriteRulesChangeAHeaderAndTheBody() throws Exception {
		final RewriteTool tool = context.getTool(RewriteTool.class);
		final RewriteConfiguration config = (RewriteConfiguration) tool.getConfiguration();
		final RewriteSet set = new RewriteSet();
		set.setActive(true);
		set.setName("test");
		// The set applies to every path on the first origin only.
		set.setHosts(new LocationPatternConfiguration(new java.util.ArrayList<>(List.of(new DefaultLocationMatch(location(origin, "/*"))))));
		final RewriteRule header = new RewriteRule();
		header.setActive(true);
		header.setRuleType(RewriteRule.ADD_HEADER);
		header.setResponseRule(true);
		header.setNewHeader("X-Rewritten");
		header.setNewValue("yes");
		final RewriteRule body = new RewriteRule();
		body.setActive(true);
		body.setRuleType(RewriteRule.BODY);
		body.setResponseRule(true);
		body.setMatchValue("hello");
		body.setNewValue("goodbye");
		// Both rules act on the response: one adds X-Rewritten with the value yes, the other turns
		// the origin's hello world into goodbye world.
		set.setRules(new java.util.ArrayList<>(List.of(header, body)));
		config.setSets(new java.util.ArrayList<>(List.of(set)));
		config.setToolEnabled(true);
		tool.update();

		final HttpResponse<String> response = get(url(origin, "/page"));
		assertEquals("yes", response.headers().firstValue("X-Rewritten").orElse(null));
		assertEquals("goodbye world", response.body());
	}

	@Test
	void mapLocalAnswersFromAFile(@TempDir final Path dir) throws Exception {
		final Path file = Files.writeString(dir.resolve("local.txt"), "from disk");
		final MapLocalTool tool = context.getTool(MapLocalTool.class);
		final MapLocalConfiguration config = (MapLocalConfiguration) tool.getConfiguration();
		final MapLocalMapping mapping = new MapLocalMapping();
		mapping.setSourceLocation(location(origin, "/local.txt"));
		mapping.setDest(file.toString());
		// setMappings replaces the whole list, so mappings left in the shared configuration by
		// earlier use do not stay.
		config.setMappings(new java.util.ArrayList<>(List.of(mapping)));
		config.setToolEnabled(true);
		tool.update();

		final HttpResponse<String> response = get(url(origin, "/local.txt"));
		assertEquals(200, response.statusCode());
		// The origin would have answered hello world, so from disk shows that the file took its
		// place.
		assertEquals("from disk", response.body());
	}

	@Test
	void mapRemoteSendsToAnotherOrigin() throws Exception {
		final MapTool tool = context.getTool(MapTool.class);
		final MapToolConfiguration config = (MapToolConfiguration) tool.getConfiguration();
		final MapMapping mapping = new MapMapping();
		mapping.setSourceLocation(location(origin, "/a/*"));
		mapping.setDestLocation(location(otherOrigin, "/b/"));
		config.setMappings(new java.util.ArrayList<>(List.of(mapping)));
		config.setToolEnabled(true);
		tool.update();

		assertEquals("other /b/page", get(url(origin, "/a/page")).body());
	}

	/** A redirect from the destination is mapped back to the source, here an IPv6 literal with a port. */
	@Test
	void mapRemoteMapsARedirectBackToAnIpv6Source() throws Exception {
		final int port = otherOrigin.getAddress().getPort();
		// Added for this test only and removed in finally, since otherOrigin is shared.
		otherOrigin.createContext("/b/moved", exchange -> {
			exchange.getResponseHeaders().set("Location", "http://localhost:" + port + "/b/landing");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		final MapTool tool = context.getTool(MapTool.class);
		final MapToolConfiguration config = (MapToolConfiguration) tool.getConfiguration();
		final MapMapping mapping = new MapMapping();
		// Host * matches any host name at this port, so the request to the IPv6 literal [::1] is
		// mapped as well.
		mapping.setSourceLocation(new Location("http", "*", port, "/a/*"));
		mapping.setDestLocation(location(otherOrigin, "/b/"));
		config.setMappings(new java.util.ArrayList<>(List.of(mapping)));
		config.setToolEnabled(true);
		tool.update();
		try {
			final HttpResponse<String> response = get("http://[::1]:" + port + "/a/moved");
			assertEquals(302, response.statusCode());
			// The redirect to localhost:port/b/landing must come back as [::1]:port/a/landing:
			// both the host and the path prefix are mapped back, and the brackets around the
			// literal are kept.
			assertEquals("http://[::1]:" + port + "/a/landing", response.headers().firstValue("Location").orElse(null));
		} finally {
			otherOrigin.removeContext("/b/moved");
		}
	}

	/** The settings panel edits copies of the rows: renaming the host moves the spoof to it. */
	@Test
	void dnsSpoofingFollowsARenamedHost() throws Exception {
		final DNSSpoofingTool tool = context.getTool(DNSSpoofingTool.class);
		final DnsSpoofingConfiguration config = (DnsSpoofingConfiguration) tool.getConfiguration();
		final DnsSpoof spoof = new DnsSpoof();
		spoof.setName("first.test");
		// Spoofed names resolve to localhost, where otherOrigin listens on the port given in the
		// URL.
		spoof.setAddress("localhost");
		config.setSpoofs(new java.util.ArrayList<>(List.of(spoof)));
		config.setToolEnabled(true);
		tool.update();
		assertEquals("other /x", get("http://first.test:" + otherOrigin.getAddress().getPort() + "/x").body());

		// Works on cloned rows, renames one and sets the list back, so update has to take the new
		// name from the replacing list.
		final List<DnsSpoof> rows = com.xk72.util.BeanUtils.cloneAll(config.getSpoofs());
		rows.get(0).setName("second.test");
		config.setSpoofs(rows);
		tool.update();
		assertEquals("other /y", get("http://second.test:" + otherOrigin.getAddress().getPort() + "/y").body());
	}

	/** The form lets a local port out of range through; that rule is reported and the next one still listens. */
	@Test
	void reverseProxyAfterARuleWithABadPortListens() throws Exception {
		final ReverseProxiesTool tool = context.getTool(ReverseProxiesTool.class);
		final ReverseProxiesConfiguration config = (ReverseProxiesConfiguration) tool.getConfiguration();
		final ReverseProxyRule bad = new ReverseProxyRule();
		// 70000 is above 65535, the largest TCP port, so this rule cannot listen.
		bad.setSourcePort(70000);
		bad.setDestHost("localhost");
		final ReverseProxyRule good = new ReverseProxyRule();
		// The good rule takes its port from assignFreePort and forwards to otherOrigin.
		good.assignFreePort();
		good.setDestHost("localhost");
		good.setDestPort(otherOrigin.getAddress().getPort());
		config.setReverseProxies(new java.util.ArrayList<>(List.of(bad, good)));
		config.setActive(true);
		try {
			// update sits inside try, so the finally block switches the tool off whatever happens.
			tool.update();
			// A separate client, not the proxy-bound one, because the request goes straight to the
			// reverse proxy's listening port.
			final HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + good.getSourcePort() + "/r")).build();
			assertEquals("other /r", HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body());
		} finally {
			config.setActive(false);
			tool.update();
		}
	}

	/** A redirect back through the reverse proxy keeps the escapes of its query, so its parameters stay as they are. */
	@Test
	void reverseProxyKeepsTheEscapedQueryOfARedirect() throws Exception {
		final int port = otherOrigin.getAddress().getPort();
		otherOrigin.createContext("/moved", exchange -> {
			// %26, %3D and %2B are the escapes of &, = and +. Decoding them would turn a=x%26y%3Dz
			// into a=x&y=z, which adds a second parameter y.
			exchange.getResponseHeaders().set("Location", "http://localhost:" + port + "/landing?a=x%26y%3Dz&b=1%2B2");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		final ReverseProxiesTool tool = context.getTool(ReverseProxiesTool.class);
		final ReverseProxiesConfiguration config = (ReverseProxiesConfiguration) tool.getConfiguration();
		final ReverseProxyRule rule = new ReverseProxyRule();
		rule.assignFreePort();
		rule.setDestHost("localhost");
		rule.setDestPort(port);
		config.setReverseProxies(new java.util.ArrayList<>(List.of(rule)));
		config.setActive(true);
		try {
			tool.update();
			final HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + rule.getSourcePort() + "/moved")).build();
			// Only the host and port change, to localhost and the rule's source port; the path and
			// query must stay character for character.
			assertEquals("http://localhost:" + rule.getSourcePort() + "/landing?a=x%26y%3Dz&b=1%2B2",
					HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").orElse(null));
		} finally {
			config.setActive(false);
			tool.update();
			otherOrigin.removeContext("/moved");
		}
	}

	@Test
	void blockListRefusesAHost() throws Exception {
		final BlacklistTool tool = context.getTool(BlacklistTool.class);
		final BlacklistTool.BlacklistConfiguration config = (BlacklistTool.BlacklistConfiguration) tool.getConfiguration();
		config.setLocations(new LocationPatternConfiguration(new java.util.ArrayList<>(List.of(new DefaultLocationMatch(location(origin, "/*"))))));
		// The test expects this action value to refuse the listed host with a 403.
		config.setAction(1);
		config.setToolEnabled(true);
		tool.update();

		assertEquals(403, get(url(origin, "/x")).statusCode());
		// A host outside the list still goes through.
		assertEquals("other /x", get(url(otherOrigin, "/x")).body());
	}

	@Test
	void noCachingStripsTheCacheHeaders() throws Exception {
		final NoCachingTool tool = context.getTool(NoCachingTool.class);
		((EnabledToolConfiguration) tool.getConfiguration()).setToolEnabled(true);
		tool.update();

		// The client sends both conditional headers, and seen shows that the origin received
		// neither.
		final HttpResponse<String> response = get(url(origin, "/c"), "If-None-Match", "\"v1\"", "If-Modified-Since", "Mon, 01 Jan 2024 00:00:00 GMT");
		assertNull(seen.get("if-none-match"));
		assertNull(seen.get("if-modified-since"));
		assertFalse(response.headers().firstValue("ETag").isPresent());
		assertFalse(response.headers().firstValue("Last-Modified").isPresent());
		assertEquals("0", response.headers().firstValue("Expires").orElse(null));
		assertTrue(String.join(",", response.headers().allValues("Cache-Control")).contains("no-cache"));
	}

	@Test
	void repeatSendsARecordedRequestAgain() throws Exception {
		// what the Record button does with the session window in front
		context.getProxyManager().setRecordingSession(new Session2());
		// One request while recording, so the session holds a transaction for /repeat-me and hits
		// for that path is now 1.
		assertEquals(200, get(url(origin, "/repeat-me")).statusCode());
		final TransactionCollector collector = new TransactionCollector();
		// The collector gathers the transaction records from the session, and the first one for
		// the path is taken.
		collector.addAll(new ModelNode2[] { context.getProxyManager().getRecordingSession() });
		final TransactionRecord recorded = collector.getItems().stream()
				.filter(t -> "/repeat-me".equals(t.getPath())).findFirst().orElseThrow();

		new RepeatSession(recorded).execute();
		final long end = System.currentTimeMillis() + 10000;
		// The test does not rely on execute having finished the request: it polls every 50 ms, for
		// up to ten seconds, until the origin has seen the path twice.
		while (hits.get("/repeat-me").get() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(2, hits.get("/repeat-me").get());
	}

	/** Repeat of more requests than the pool has connections, to an origin that is down. */
	@Test
	void repeatToAStoppedOriginFinishesEveryRequest() throws Exception {
		// An origin that is stopped after recording, so every repeated request meets a closed
		// port.
		final HttpServer down = TestContexts.origin("down");
		final Session2 session = new Session2();
		context.getProxyManager().setRecordingSession(session);
		// Five recorded requests; repeating them adds five more transactions to the same session.
		for (int i = 0; i < 5; i++) {
			get(url(down, "/down" + i));
		}
		down.stop(0);
		final TransactionCollector recorded = new TransactionCollector();
		recorded.addAll(new ModelNode2[] { session });
		// The records are turned into an array of nodes so that RepeatSession repeats all of them
		// at once.
		new RepeatSession(recorded.getItems().toArray(new ModelNode2[0])).execute();

		final long end = System.currentTimeMillis() + 10000;
		long finished = 0;
		while (finished < 10 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			final TransactionCollector all = new TransactionCollector();
			all.addAll(new ModelNode2[] { session });
			// Counts transactions that ended either way; 10 means the five originals and all five
			// repeats have finished.
			finished = all.getItems().stream().filter(t -> t.getStatus() == ProxyEventStatus.COMPLETE || t.getStatus() == ProxyEventStatus.EXCEPTION).count();
		}
		// Recording is switched off before the assertion, so later tests don't add to this
		// session.
		context.getProxyManager().setRecordingSession(null);
		assertEquals(10, finished);
	}

	/** The session popup's Enable / Disable SSL Proxying on a host. */
	@Test
	void sslProxyingSelectedForAHostIsRemovedAgain() {
		final SslLocationSelector ssl = new SslLocationSelector();
		final Location host = new Location("https", "secure.example", 443);
		// Each call is expected to report true for the change it made.
		assertTrue(ssl.selectLocation(host));
		assertTrue(ssl.isSelectedLocation(host));
		assertTrue(ssl.deselectLocation(host));
		assertFalse(ssl.isSelectedLocation(host));
	}

	@Test
	void recordingSettingsExcludeAndIncludeDecideWhatIsRecorded() throws Exception {
		final RecordingConfiguration recording = context.getConfiguration().getRecordingConfiguration();
		final Session2 session = new Session2();
		context.getProxyManager().setRecordingSession(session);
		// the session popup's Ignore on a request, then Include on another host
		recording.getIgnoreHosts().addLocationPattern(new DefaultLocationMatch(location(origin, "/ignored")));
		get(url(origin, "/ignored"));
		get(url(origin, "/kept"));
		// With a null path the pattern covers the whole other origin. Once a record pattern
		// exists, requests outside it, such as /not-included, are not recorded.
		recording.getRecordHosts().addLocationPattern(new DefaultLocationMatch(location(otherOrigin, null)));
		get(url(origin, "/not-included"));
		get(url(otherOrigin, "/included"));
		context.getProxyManager().setRecordingSession(null);
		// Both lists are cleared so that later tests record every request again.
		recording.getIgnoreHosts().getLocationPatterns().clear();
		recording.getRecordHosts().getLocationPatterns().clear();

		final TransactionCollector collector = new TransactionCollector();
		collector.addAll(new ModelNode2[] { session });
		// Sorted because the order inside the session is not what is checked; /ignored and
		// /not-included must both be absent.
		assertEquals(List.of("/included", "/kept"), collector.getItems().stream().map(TransactionRecord::getPath).sorted().toList());
	}

	@Test
	void mirrorSavesAGzipResponseUncompressed(@TempDir final Path dir) throws Exception {
		final String text = "mirrored text ".repeat(20);
		// Registered on the shared origin; for paths under /gzip this more specific context wins
		// over the root one.
		origin.createContext("/gzip", exchange -> {
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			// Length 0 makes the server send a chunked body, since the compressed size is not
			// known ahead of time.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = new GZIPOutputStream(exchange.getResponseBody())) {
				out.write(text.getBytes(StandardCharsets.UTF_8));
			}
		});
		final MirrorTool tool = context.getTool(MirrorTool.class);
		final MirrorConfiguration config = (MirrorConfiguration) tool.getConfiguration();
		config.setSavePath(dir.toString());
		config.setToolEnabled(true);
		tool.update();

		// The client gets the plain text back, and the mirrored copy on disk must be uncompressed
		// too.
		assertEquals(text, get(url(origin, "/gzip/page.txt")).body());
		try (Stream<Path> files = Files.walk(dir)) {
			// Path.endsWith compares whole name elements, so this finds a file named page.txt
			// anywhere under the save folder.
			assertEquals(text, Files.readString(files.filter(f -> f.endsWith("page.txt")).findFirst().orElseThrow()));
		}
	}
}
