package com.solsavo.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session read from a HAR file is written in the export formats that need no running
 * application; the formats that can be read back give the same transactions. HAR and trace, whose
 * headers name the running version, are covered through the convert command.
 */
public class SessionFormatsTest {

	public static final String HAR = """
			{"log": {"version": "1.2", "creator": {"name": "test", "version": "1"}, "entries": [
			 {"startedDateTime": "2024-03-01T10:00:00.000Z", "time": 120,
			  "request": {"method": "GET", "url": "http://www.example.com/index.html?q=1", "httpVersion": "HTTP/1.1",
			   "headers": [{"name": "Host", "value": "www.example.com"}], "queryString": [], "headersSize": -1, "bodySize": 0},
			  "response": {"status": 200, "statusText": "OK", "httpVersion": "HTTP/1.1",
			   "headers": [{"name": "Content-Type", "value": "text/html"}],
			   "content": {"size": 20, "mimeType": "text/html", "text": "<html>hello</html>\\n"}, "headersSize": -1, "bodySize": 20},
			  "timings": {"dns": 1, "connect": 2, "ssl": -1, "send": 3, "wait": 50, "receive": 64}},
			 {"startedDateTime": "2024-03-01T10:00:01.000Z", "time": 80,
			  "request": {"method": "POST", "url": "http://api.example.com/items", "httpVersion": "HTTP/1.1",
			   "headers": [{"name": "Host", "value": "api.example.com"}, {"name": "Content-Type", "value": "application/json"}],
			   "queryString": [], "postData": {"mimeType": "application/json", "text": "{\\"name\\":\\"a\\"}"}, "headersSize": -1, "bodySize": 12},
			  "response": {"status": 201, "statusText": "Created", "httpVersion": "HTTP/1.1",
			   "headers": [{"name": "Content-Type", "value": "application/json"}],
			   "content": {"size": 8, "mimeType": "application/json", "text": "{\\"id\\":7}"}, "headersSize": -1, "bodySize": 8},
			  "timings": {"dns": -1, "connect": -1, "ssl": -1, "send": 1, "wait": 40, "receive": 39}}
			]}}
			""";

	@TempDir
	Path dir;

	static Session2 readHar(Path dir) throws IOException {
		final File har = dir.resolve("in.har").toFile();
		Files.writeString(har.toPath(), HAR);
		return new HarSessionImporter().importSession(har, null);
	}

	/** method, URL, status and both bodies of each transaction, in start order */
	public static List<String> summary(Session2 session) {
		final List<TransactionRecord> transactions = new ArrayList<>();
		session.accept(new TransactionCollector(transactions));
		transactions.sort(Comparator.comparing(TransactionRecord::getStartTime));
		final List<String> out = new ArrayList<>();
		for (TransactionRecord tx : transactions) {
			out.add(tx.getMethod() + " " + tx.getUrlString() + " " + tx.getResponseStatus2() + " "
					+ text(tx.getRequestBodyString()) + " " + text(tx.getResponseBodyString()));
		}
		return out;
	}

	static String text(String s) {
		return s == null ? "" : s.trim();
	}

	@Test
	void exportedFormatsReadBackEqual() throws IOException {
		final Session2 session = readHar(dir);
		final List<String> expected = summary(session);
		assertEquals(2, expected.size());
		assertTrue(expected.get(1).startsWith("POST http://api.example.com/items 201"), expected.get(1));

		final Object[][] formats = {
				{"chlz", new CharlesSessionExporter(), new SessionZipImporter()},
				{"chls", new ChlsExporter(), new SerializedSessionImporter()},
				{"chlsx", new XmlExporter(), new XmlSessionImporter()},
				{"chlsj", new JsonExporter(), new JsonSessionImporter()},
		};
		for (Object[] format : formats) {
			final File file = dir.resolve("out." + format[0]).toFile();
			((Exporter) format[1]).export(session, file);
			final Session2 back = ((SessionImporter) format[2]).importSession(file, null);
			assertEquals(expected, summary(back), "format " + format[0]);
		}
	}

	@Test
	void summaryAndTableFormatsLeaveBodiesOut() throws IOException {
		final Session2 session = readHar(dir);
		final File csv = dir.resolve("out.csv").toFile();
		new CsvExporter().export(session, csv);
		final List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		assertEquals(3, rows.size(), "header and one row per transaction");
		assertTrue(rows.get(2).contains("api.example.com"));

		final File json = dir.resolve("summary.chlsj").toFile();
		new HeadersOnlyJsonExporter().export(session, json);
		final String summary = Files.readString(json.toPath());
		assertTrue(summary.contains("www.example.com"));
		assertFalse(summary.contains("hello"), "no bodies in the JSON summary");

		final File xml = dir.resolve("summary.xml").toFile();
		new NullBodyWriter().export(session, xml);
		final String xmlSummary = Files.readString(xml.toPath());
		assertTrue(xmlSummary.contains("charles-session"));
		assertFalse(xmlSummary.contains("hello"), "no bodies in the XML summary");
	}

	@Test
	void legacySessionThatIsNoSerializedSessionFails() throws IOException {
		final File bad = dir.resolve("bad.chls").toFile();
		Files.write(bad.toPath(), Arrays.copyOf("not a session".getBytes(StandardCharsets.UTF_8), 64));
		assertThrows(IOException.class, () -> new SerializedSessionImporter().importSession(bad, null));
	}
}
