/*
 * Drives the command-line program end to end: charles starts com.solsavo.Main with the test's
 * classpath, points it at a config file and data directory inside the per-test directory, and
 * returns its exit code and console output. Each test writes the two-entry HAR with har and passes
 * it to convert or filter. Results are checked in one of two ways. Written files are read back
 * with the session importers and compared as SessionFormatsTest.summary lines. Refused commands
 * must exit with 1 and leave files untouched.
 */
package com.solsavo.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.export.JsonSessionImporter;
import com.solsavo.export.SessionFormatsTest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The convert, filter and ssl commands, run from com.solsavo.Main in a JVM of their own, with a
 * config file and data directory of the test's.
 */
class CommandLineTest {

	/**
	 * Each test gets its own directory, so config, data and outputs never carry over between
	 * tests; SslClientCertsTest sets this field by hand to reuse charles.
	 */
	@TempDir
	Path dir;

	/**
	 * Exit code of the child JVM and everything it printed, stderr included, decoded as one string
	 * with the platform charset.
	 */
	record Run(int exitCode, String out) {
	}

	/**
	 * The given variables are added to the inherited environment and override any of the same
	 * name.
	 */
	Run charles(Map<String, String> env, String... args) throws IOException, InterruptedException {
		final List<String> command = new ArrayList<>(List.of(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "com.solsavo.Main",
				"--config", dir.resolve("charles.config").toString(), "--data", dir.resolve("data").toString()));
		command.addAll(Arrays.asList(args));
		final ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
		builder.environment().putAll(env);
		final Process process = builder.start();
		// Output is read to the end before waiting, since a child that fills the pipe would block
		// and never exit; readAllBytes returns once the child closes its output.
		final String out = new String(process.getInputStream().readAllBytes());
		// The assertion fails on a timeout before exitValue is reached, which would throw for a
		// process still running.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS), "command ended");
		return new Run(process.exitValue(), out);
	}

	Run charles(String... args) throws IOException, InterruptedException {
		return charles(Map.of(), args);
	}

	File har() throws IOException {
		final File har = dir.resolve("in.har").toFile();
		Files.writeString(har.toPath(), SessionFormatsTest.HAR);
		return har;
	}

	@Test
	void convertWritesEachFormatThatReadsBack() throws Exception {
		final File har = har();
		// Expected lines come from importing the HAR in-process, so every format is judged against
		// the same reading of the input.
		final List<String> expected = SessionFormatsTest.summary(new com.solsavo.export.HarSessionImporter().importSession(har, null));
		for (String format : List.of("har", "trace", "chlz")) {
			final File out = dir.resolve("out." + format).toFile();
			// The output type follows from the extension; the output is then converted to .chlsj
			// and read back, so a format passes only if both its writer and its reader keep
			// method, URL, status and bodies.
			final Run run = charles("convert", har.getPath(), out.getPath());
			assertEquals(0, run.exitCode(), run.out());
			final File back = dir.resolve("back-" + format + ".chlsj").toFile();
			assertEquals(0, charles("convert", out.getPath(), back.getPath()).exitCode());
			assertEquals(expected, SessionFormatsTest.summary(new JsonSessionImporter().importSession(back, null)), format);
		}
	}

	@Test
	void harExportWritesTheQueryOfTheUrl() throws Exception {
		final File out = dir.resolve("out.har").toFile();
		assertEquals(0, charles("convert", har().getPath(), out.getPath()).exitCode());
		final String har = Files.readString(out.toPath());
		// The input lists "queryString": [] although its first URL ends in ?q=1, so the exported
		// entries must be derived from the URL itself.
		assertTrue(har.contains("\"queryString\":[{\"name\":\"q\",\"value\":\"1\"}]"), har);
	}

	@Test
	void convertRefusesAnExistingOutputAndAnUnknownType() throws Exception {
		final File har = har();
		final File existing = dir.resolve("existing.chlz").toFile();
		Files.writeString(existing.toPath(), "keep");
		// Exit code 1 plus the file still holding "keep" shows an existing output is neither
		// overwritten nor truncated.
		assertEquals(1, charles("convert", har.getPath(), existing.getPath()).exitCode());
		assertEquals("keep", Files.readString(existing.toPath()));
		assertEquals(1, charles("convert", har.getPath(), dir.resolve("out.unknown").toString()).exitCode());
		// A missing output argument exits with 1 as well.
		assertEquals(1, charles("convert", har.getPath()).exitCode());
	}

	@Test
	void filterKeepsOnlyTheIncludedHost() throws Exception {
		final File har = har();
		final File out = dir.resolve("filtered.chlsj").toFile();
		final Run run = charles("filter", har.getPath(), out.getPath(), "--include-host", "www.example.com");
		assertEquals(0, run.exitCode(), run.out());
		// Of the two entries only the GET matches the included host, so one is removed and one
		// kept.
		assertTrue(run.out().contains("Removed 1 transaction(s), kept 1."), run.out());
		final List<String> kept = SessionFormatsTest.summary(new JsonSessionImporter().importSession(out, null));
		assertEquals(1, kept.size());
		assertTrue(kept.get(0).startsWith("GET http://www.example.com/"), kept.get(0));

		final File excluded = dir.resolve("excluded.chlsj").toFile();
		// The method is given in lower case, yet the POST is still excluded, leaving one
		// transaction.
		assertEquals(0, charles("filter", har.getPath(), excluded.getPath(), "--exclude-method", "post").exitCode());
		assertEquals(1, SessionFormatsTest.summary(new JsonSessionImporter().importSession(excluded, null)).size());
	}

	@Test
	void filterWithoutCriteriaFails() throws Exception {
		final File har = har();
		final Run run = charles("filter", har.getPath(), dir.resolve("out.chlsj").toString());
		assertEquals(1, run.exitCode());
		// A filter without criteria must fail before any output file is created.
		assertFalse(dir.resolve("out.chlsj").toFile().exists());
		// A size written as 1.5m is refused with exit code 1 too.
		assertEquals(1, charles("filter", har.getPath(), dir.resolve("x.chlsj").toString(), "--max-response-size", "1.5m").exitCode());
	}
}
