/*
 * Starts the main class in a child JVM whose configuration file and data folder sit in a fresh
 * temporary folder, then checks --version, --help, a word after the double dash, and a headless
 * start that proxies a request, refuses a deployed licence and saves its settings on exit. Tests
 * that leave the child running kill it in a finally block.
 */
package com.solsavo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.config.Configuration;
import com.xk72.util.XmlFiles;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the program as its start command does, in a separate JVM.
 */
class MainTest {

	@TempDir
	Path dir;

	/**
	 * The child uses the running JVM's java binary and class path; extra arguments follow the
	 * config and data options, and stderr is merged into stdout so one read gets all output.
	 */
	private Process start(String... args) throws IOException {
		List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "com.solsavo.Main",
				"--config", dir.resolve("charles.config").toString(), "--data", dir.resolve("data").toString()));
		command.addAll(List.of(args));
		Files.createDirectories(dir.resolve("data"));
		return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
	}

	/**
	 * Reads the version from the same init.properties the program bundles, so the expected output
	 * follows that file.
	 */
	private static String versionName() throws IOException {
		Properties properties = new Properties();
		try (InputStream in = CharlesContext.class.getResourceAsStream("init.properties")) {
			properties.load(in);
		}
		return properties.getProperty("charlesVersion");
	}

	@Test
	void versionPrintsTheVersionAndExitsWithZero() throws Exception {
		Process process = start("--version");
		// readAllBytes blocks until the child closes its output; waitFor then gives false if the
		// child still runs after 60 seconds.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains(" " + versionName()), output);
	}

	@Test
	void helpPrintsTheOptionsAndExitsWithZero() throws Exception {
		Process process = start("--help");
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue(), output);
		assertTrue(output.contains("--headless"), output);
	}

	@Test
	void aCommandWordAfterTheDoubleDashIsAFileToOpen() throws Exception {
		Process process = start("--headless", "--", "convert");
		// After 120 seconds the child is killed, which closes its output so readLine returns null
		// and the loop ends instead of hanging.
		CompletableFuture.runAsync(process::destroyForcibly, CompletableFuture.delayedExecutor(120, TimeUnit.SECONDS));
		try (BufferedReader reader = process.inputReader()) {
			StringBuilder output = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null && !line.contains("FileNotFoundException: convert")) {
				output.append(line).append('\n');
			}
			// A non-null line means the loop stopped at the FileNotFoundException for convert, so
			// the word was taken as a file to open and not as a command.
			assertTrue(line != null, output.toString());
		} finally {
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test
	void headlessStartServesAProxiedRequestOnTheConfiguredPortAndRefusesAndClearsTheDeployedLicence() throws Exception {
		HttpServer server = TestContexts.origin("hello through the proxy");
		int proxyPort;
		// Port 0 lets the system pick a free port, which is closed again at once so the child can
		// bind it.
		try (ServerSocket free = new ServerSocket(0)) {
			proxyPort = free.getLocalPort();
		}
		Configuration configuration = new Configuration();
		configuration.getProxyConfiguration().setPort(proxyPort);
		XmlFiles.writeXml(dir.resolve("charles.config").toFile(), configuration);
		String writtenConfig = Files.readString(dir.resolve("charles.config"));
		Files.createDirectories(dir.resolve("data"));
		// A deployed licence file with a name line and a key line, which the test expects the
		// program to refuse and not save.
		Files.writeString(dir.resolve("data/.deployment"), "Jane Doe\n0123-4567-89AB-CDEF\n");

		Process process = start("--headless");
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Draining the output on its own thread keeps the child from blocking on a full pipe and
		// collects the log for the assertions.
		Thread pump = new Thread(() -> {
			try {
				process.getInputStream().transferTo(log);
			} catch (IOException e) {
				// the process ended
			}
		});
		pump.start();
		try {
			String response = null;
			long deadline = System.currentTimeMillis() + 90_000;
			// Connecting is retried every half second until a response, the 90-second deadline or
			// the child's exit, since the proxy port opens some time after start.
			while (response == null && System.currentTimeMillis() < deadline && process.isAlive()) {
				try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxyPort)) {
					String target = "127.0.0.1:" + server.getAddress().getPort();
					// An absolute URI in the request line, as a proxy receives it; Connection:
					// close lets readAllBytes end once the reply is done.
					socket.getOutputStream().write(("GET http://" + target + "/hello HTTP/1.1\r\nHost: " + target
							+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				} catch (IOException notYetListening) {
					Thread.sleep(500);
				}
			}
			assertTrue(response != null && response.startsWith("HTTP/1.1 200"), response + "\n" + log);
			assertTrue(response.contains("hello through the proxy"), response);
			assertTrue(log.toString(StandardCharsets.UTF_8).contains("not valid"), log.toString(StandardCharsets.UTF_8));

			// SIGTERM makes the program exit in order, saving the settings: the refused pair is not kept.
			process.destroy();
			assertTrue(process.waitFor(60, TimeUnit.SECONDS), log.toString(StandardCharsets.UTF_8));
			String savedConfig = Files.readString(dir.resolve("charles.config"));
			// A file that differs from what the test wrote shows the child saved its settings on
			// exit.
			assertNotEquals(writtenConfig, savedConfig, "the settings were saved on exit");
			assertFalse(savedConfig.contains("Jane Doe"), savedConfig);
		} finally {
			process.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
			server.stop(0);
		}
	}
}
