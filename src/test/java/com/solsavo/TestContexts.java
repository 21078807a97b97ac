package com.solsavo;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.solsavo.config.Configuration;
import com.solsavo.gui.CharlesEULAFrame;
import com.solsavo.gui.CharlesFrame;
import com.sun.net.httpserver.HttpServer;
import com.xk72.util.XmlFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test support: the program's context, with or without its GUI, started once in a test JVM with
 * its configuration and data in the test's folder.
 */
public final class TestContexts {

	private TestContexts() {
	}

	/** Sets the configuration and data folders; they are read from these properties on every save. */
	private static Path useFolder(Path home) throws Exception {
		Path configFile = Files.createDirectories(home.resolve("config")).resolve("charles.config");
		System.setProperty("charles.config", configFile.toString());
		System.setProperty("charles.data", Files.createDirectories(home.resolve("data")).toString());
		return configFile;
	}

	public static void initIn(Path home) throws Exception {
		useFolder(home);
		if (CharlesContext.getInstance() == null) {
			new CharlesContext() {
			}.init();
		}
	}

	/** Starts the program without its GUI, with a proxy port of the system's choosing. */
	public static CharlesContext startProxy() {
		CharlesContext context = new CharlesContext() {
		};
		context.init();
		context.getConfiguration().getProxyConfiguration().setPort(0);
		context.start();
		return context;
	}

	/** An HTTP client whose requests go through the context's proxy port. */
	public static HttpClient.Builder throughProxy(CharlesContext context) {
		return HttpClient.newBuilder().proxy(ProxySelector.of(new InetSocketAddress("localhost", context.getProxyManager().getHttpPort())));
	}

	/** Starts a loopback HTTP server that answers every path with 200 and the given body. */
	public static HttpServer origin(String body) throws IOException {
		HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		origin.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		origin.start();
		return origin;
	}

	/**
	 * Under a display (Xvfb): starts the GUI as the launcher does, with a proxy port of the system's
	 * choosing (so the start does not depend on 8888 being free), agrees to the licence agreement
	 * shown at first start, and returns the main window once it shows. A GUI already started by
	 * another test in this JVM saves into this test's folder too.
	 */
	public static CharlesFrame startGui(Path home) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Path configFile = useFolder(home);
		if (CharlesContext.getInstance() == null) {
			Configuration initial = new Configuration();
			initial.getProxyConfiguration().setDynamicHTTPPort(true);
			XmlFiles.writeXml(configFile.toFile(), initial);
			Thread start = new Thread(() -> com.solsavo.main.Main.main(new String[0]), "gui-start");
			start.setDaemon(true);
			start.start();
		}
		for (long deadline = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < deadline;) {
			Thread.sleep(250);
			for (Window w : Window.getWindows()) {
				if (w instanceof CharlesEULAFrame && w.isShowing()) {
					// the user's part: agree to the licence agreement
					clickAgree(w);
				} else if (w instanceof CharlesFrame frame && frame.isShowing()) {
					return frame;
				}
			}
		}
		return fail("main window shown");
	}

	private static boolean clickAgree(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton b && b.getText() != null && b.getText().contains("Agree")) {
				SwingUtilities.invokeLater(b::doClick);
				return true;
			}
			if (child instanceof Container cc && clickAgree(cc)) {
				return true;
			}
		}
		return false;
	}
}
