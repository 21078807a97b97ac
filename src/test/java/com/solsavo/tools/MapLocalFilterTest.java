/*
 * Builds a MapLocalFilter from a configuration holding one mapping and hands it a ProxyEvent for a
 * request. A changed remote port after receivedRequestURL means the filter rerouted the request,
 * and fetch then speaks plain HTTP to that port on loopback to read what is served. An unchanged
 * port means the request passes through untouched.
 */
package com.solsavo.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Map Local filter as the proxy calls it: a request whose URL matches a mapping is sent to a
 * loopback server that answers with the mapped file; other requests pass untouched.
 */
class MapLocalFilterTest {

	@TempDir
	Path dir;

	/**
	 * The event source is an empty anonymous ProxyEventSource; only the URL parts that the filter
	 * matches on are set.
	 */
	private static ProxyEvent request(final String host, final int port, final String file) {
		final ProxyEvent event = new ProxyEvent(new ProxyEventSource() {
		});
		event.setProtocol("http");
		event.setHost(host);
		event.setPort(port);
		event.setFile(file);
		return event;
	}

	/**
	 * update hands the configuration, with its single mapping, to the filter, which is then ready
	 * for receivedRequestURL.
	 */
	private static MapLocalFilter filter(final Location source, final File dest) {
		final MapLocalMapping mapping = new MapLocalMapping();
		mapping.setSourceLocation(source);
		mapping.setDest(dest.getPath());
		final MapLocalConfiguration config = new MapLocalConfiguration();
		config.getMappings().add(mapping);
		final MapLocalFilter filter = new MapLocalFilter("Map Local");
		filter.update(config);
		return filter;
	}

	/** Sends a plain GET to where the filter pointed the request and returns the whole answer. */
	private static String fetch(final ProxyEvent event) throws Exception {
		// getByName(null) yields the loopback address, and the port is the one the filter put on
		// the event.
		try (Socket socket = new Socket(InetAddress.getByName(null), event.getRemotePort())) {
			// A ten-second read timeout makes a server that never answers or never closes fail the
			// test instead of hanging it.
			socket.setSoTimeout(10000);
			final OutputStream out = socket.getOutputStream();
			// ISO-8859-1 maps each char to exactly one byte and back, so the string compared
			// matches the bytes on the wire exactly.
			out.write(("GET " + event.getFile() + " HTTP/1.1\r\nHost: " + event.getHost() + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			final InputStream in = socket.getInputStream();
			final ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Reads until the server closes the connection, so fetch returns only after the server
			// hangs up following its response.
			in.transferTo(answer);
			return answer.toString(StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void aMappedUrlIsAnsweredFromTheFile() throws Exception {
		final File file = dir.resolve("local.txt").toFile();
		Files.writeString(file.toPath(), "from the local file");
		final MapLocalFilter filter = filter(new Location("http", "origin.test", 80, "/local.txt"), file);

		final ProxyEvent event = request("origin.test", 80, "/local.txt");
		filter.receivedRequestURL(event);

		// The filter reroutes the event by changing its remote port away from the origin's 80.
		assertNotEquals(80, event.getRemotePort());
		final String answer = fetch(event);
		assertTrue(answer.startsWith("HTTP/1.1 200 OK"), answer);
		// The text written to the file, from the local file, is 19 characters long, and the length
		// header must report exactly that.
		assertTrue(answer.contains("Content-Length: 19"), answer);
		assertTrue(answer.endsWith("\r\n\r\nfrom the local file"), answer);
	}

	@Test
	void aMappedFolderServesTheFileUnderTheRequestedPath() throws Exception {
		Files.createDirectories(dir.resolve("site/css"));
		Files.writeString(dir.resolve("site/css/app.css"), "body{}");
		final MapLocalFilter filter = filter(new Location("http", "origin.test", 80, "/static/*"), dir.resolve("site").toFile());

		final ProxyEvent event = request("origin.test", 80, "/static/css/app.css");
		filter.receivedRequestURL(event);

		final String answer = fetch(event);
		assertTrue(answer.startsWith("HTTP/1.1 200 OK"), answer);
		assertTrue(answer.endsWith("body{}"), answer);
	}

	@Test
	void otherUrlsAndMissingFilesPassThrough() throws Exception {
		final File file = dir.resolve("local.txt").toFile();
		Files.writeString(file.toPath(), "x");
		final MapLocalFilter filter = filter(new Location("http", "origin.test", 80, "/local.txt"), file);

		final ProxyEvent other = request("origin.test", 80, "/other.txt");
		// The port before the call is kept because pass-through is judged only by the port staying
		// the same.
		final int before = other.getRemotePort();
		filter.receivedRequestURL(other);
		assertEquals(before, other.getRemotePort());

		Files.createDirectories(dir.resolve("empty"));
		// A folder mapping whose folder lacks the requested file must not reroute the request
		// either.
		final MapLocalFilter folder = filter(new Location("http", "origin.test", 80, "/static/*"), dir.resolve("empty").toFile());
		final ProxyEvent missing = request("origin.test", 80, "/static/none.css");
		final int was = missing.getRemotePort();
		folder.receivedRequestURL(missing);
		assertEquals(was, missing.getRemotePort());
	}
}
