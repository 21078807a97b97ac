package com.xk72.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.ProxyManager;
import com.solsavo.config.ThrottlingConfiguration2;
import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.socks.server.SOCKSProxyServer;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.throttle.TunnelThrottle;

import java.beans.PropertyChangeSupport;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The proxy engine on loopback ports: an origin server on a free port, and the HTTP or SOCKS proxy
 * server on another, with a listener recording what the proxy reports.
 */
class ProxyEngineTest {

	private static final byte[] BODY = "hello through the proxy".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] LARGE = new byte[64 * 1024];

	private HttpServer origin;
	private int originPort;

	/** Records the events a transaction goes through. */
	static final class Recorder extends ProxyAdapter {
		final List<String> seen = new CopyOnWriteArrayList<>();
		final CountDownLatch complete = new CountDownLatch(1);
		volatile ProxyEvent request;
		volatile int responseBytes;

		@Override
		public void connectionEstablished(Connection connection) {
			seen.add("connection");
		}

		@Override
		public void receivedRequest(ProxyEvent event) {
			seen.add("request " + event.getMethod() + " " + event.getPath());
			request = event;
		}

		@Override
		public void receivingResponseBody(ProxyEvent event, byte[] buffer, int length) {
			responseBytes += length;
		}

		@Override
		public void receivedResponse(ProxyEvent event) {
			seen.add("response " + ((HttpFields) event.getResponseHeader()).getResponseStatus());
		}

		@Override
		public void transactionComplete(ProxyEvent event) {
			complete.countDown();
		}
	}

	@BeforeEach
	void startOrigin() throws IOException {
		origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/hello", exchange -> {
			exchange.sendResponseHeaders(200, BODY.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(BODY);
			}
		});
		origin.createContext("/large", exchange -> {
			exchange.sendResponseHeaders(200, LARGE.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(LARGE);
			}
		});
		origin.start();
		originPort = origin.getAddress().getPort();
	}

	@AfterEach
	void stopOrigin() {
		origin.stop(0);
	}

	private static SslInterceptor startHttpProxy(AddressFilter filter, ProxyListener listener) throws IOException {
		SslInterceptor proxy = new SslInterceptor();
		proxy.setAddressFilter(filter);
		proxy.addListener(listener);
		proxy.listen(0);
		return proxy;
	}

	/** Sends one request for path through the proxy and returns the whole reply. */
	private String get(int proxyPort, String path) throws IOException {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxyPort)) {
			socket.setSoTimeout(20000);
			String request = "GET http://127.0.0.1:" + originPort + path + " HTTP/1.1\r\n"
					+ "Host: 127.0.0.1:" + originPort + "\r\nConnection: close\r\n\r\n";
			socket.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().flush();
			return new String(readAll(socket.getInputStream()), StandardCharsets.ISO_8859_1);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	void requestThroughProxyReachesOriginAndListenerSeesIt() throws Exception {
		Recorder recorder = new Recorder();
		SslInterceptor proxy = startHttpProxy(address -> true, recorder);
		try {
			String reply = get(proxy.getLocalPort(), "/hello");

			assertTrue(reply.startsWith("HTTP/1.1 200"), reply);
			assertTrue(reply.endsWith(new String(BODY, StandardCharsets.US_ASCII)), reply);
			assertTrue(recorder.complete.await(10, TimeUnit.SECONDS));
			assertEquals(List.of("connection", "request GET /hello", "response 200"), recorder.seen);
			assertEquals("127.0.0.1", recorder.request.getHost());
			assertEquals(BODY.length, recorder.responseBytes);
		} finally {
			proxy.stop();
		}
	}

	/** Reads a response head up to its blank line and returns its length in bytes. */
	private static int readHead(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (!head.toString().endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0) {
				throw new EOFException(head.toString());
			}
			head.append((char) c);
		}
		return head.length();
	}

	@Test
	void responseHeaderSizeIsTheOriginsHeadOnAKeptAliveConnection() throws Exception {
		byte[] request = ("GET http://127.0.0.1:" + originPort + "/hello HTTP/1.1\r\nHost: 127.0.0.1:" + originPort + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
		int originHead;
		try (Socket direct = new Socket(InetAddress.getLoopbackAddress(), originPort)) {
			direct.getOutputStream().write(request);
			originHead = readHead(direct.getInputStream());
		}
		List<Integer> sizes = new CopyOnWriteArrayList<>();
		SslInterceptor proxy = startHttpProxy(address -> true, new ProxyAdapter() {
			@Override
			public void receivedResponse(ProxyEvent event) {
				sizes.add(event.getResponseHeaderSize());
			}
		});
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
			socket.setSoTimeout(20000);
			for (int i = 0; i < 2; i++) {
				socket.getOutputStream().write(request);
				readHead(socket.getInputStream());
				socket.getInputStream().readNBytes(BODY.length);
			}
		} finally {
			proxy.stop();
		}
		assertEquals(List.of(originHead, originHead), sizes);
	}

	@Test
	void clientRefusedByAccessControlGetsNoAnswer() throws Exception {
		Recorder recorder = new Recorder();
		SslInterceptor proxy = startHttpProxy(address -> false, recorder);
		try {
			String reply;
			try {
				reply = get(proxy.getLocalPort(), "/hello");
			} catch (java.net.SocketException reset) {
				// the proxy closed the connection while the request was still being sent
				reply = "";
			}

			assertEquals("", reply);
			assertTrue(recorder.seen.isEmpty(), recorder.seen.toString());
		} finally {
			proxy.stop();
		}
	}

	@Test
	void throttledTransferTakesLongerThanUnthrottled() throws Exception {
		SslInterceptor proxy = startHttpProxy(address -> true, new ProxyAdapter());
		try {
			long start = System.nanoTime();
			String fast = get(proxy.getLocalPort(), "/large");
			long unthrottled = System.nanoTime() - start;

			// the default settings (no added delay, full reliability, MTU 1500) at 128 kbps (16000 bytes a second) down
			ThrottlingConfiguration2 config = new ThrottlingConfiguration2();
			config.setBandwidthDown(128);
			ProxyManager.configureThrottling(new TunnelThrottle(new PropertyChangeSupport(this)), proxy, config);
			proxy.setThrottlingEnabled(true);
			start = System.nanoTime();
			String slow = get(proxy.getLocalPort(), "/large");
			long throttled = System.nanoTime() - start;

			assertEquals(fast.length(), slow.length());
			assertTrue(slow.startsWith("HTTP/1.1 200"), slow.substring(0, Math.min(200, slow.length())));
			// 64 KiB at 16000 bytes a second takes about four seconds
			assertTrue(throttled > unthrottled + TimeUnit.SECONDS.toNanos(2),
					"throttled " + throttled / 1000000 + " ms, unthrottled " + unthrottled / 1000000 + " ms");
		} finally {
			proxy.setThrottlingEnabled(false);
			proxy.stop();
		}
	}

	@Test
	void fastThrottleWithoutMtuLimitPassesWholeBody() throws Exception {
		SslInterceptor proxy = startHttpProxy(address -> true, new ProxyAdapter());
		try {
			// 100 Mbps both ways and MTU 0 (no chunk limit): reads of thousands of bytes take under a millisecond
			ThrottlingConfiguration2 config = new ThrottlingConfiguration2();
			config.setBandwidthDown(100000);
			config.setBandwidthUp(100000);
			config.setMtu(0);
			ProxyManager.configureThrottling(new TunnelThrottle(new PropertyChangeSupport(this)), proxy, config);
			proxy.setThrottlingEnabled(true);
			String reply = get(proxy.getLocalPort(), "/large");

			assertTrue(reply.startsWith("HTTP/1.1 200"), reply.substring(0, Math.min(200, reply.length())));
			assertTrue(reply.endsWith("\r\n\r\n" + new String(LARGE, StandardCharsets.ISO_8859_1)), "reply of " + reply.length() + " chars");
		} finally {
			proxy.setThrottlingEnabled(false);
			proxy.stop();
		}
	}

	@Test
	void connectionThroughSocksReachesOrigin() throws Exception {
		Recorder recorder = new Recorder();
		SOCKSProxyServer socks = new SOCKSProxyServer();
		socks.setAddressFilter(address -> true);
		socks.addListener(recorder);
		socks.listen(0);
		try (Socket socket = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), socks.getLocalPort())))) {
			socket.setSoTimeout(20000);
			socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), originPort));
			socket.getOutputStream().write(("GET /hello HTTP/1.1\r\nHost: 127.0.0.1:" + originPort
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			socket.getOutputStream().flush();
			String reply = new String(readAll(socket.getInputStream()), StandardCharsets.ISO_8859_1);

			assertTrue(reply.startsWith("HTTP/1.1 200"), reply);
			assertTrue(reply.endsWith(new String(BODY, StandardCharsets.US_ASCII)), reply);
			assertFalse(recorder.seen.isEmpty());
			assertEquals("connection", recorder.seen.get(0));
		} finally {
			socks.stop();
		}
	}
}
