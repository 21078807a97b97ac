/*
 * Runs one small HTTP session through the session file formats in-process, and checks the HAR,
 * pcap and serialized-session importers on crafted inputs. summary turns a session into one line
 * per transaction, sorted by start time. It is the common yardstick: a format passes when its
 * lines read back equal those of the HAR import, and CommandLineTest uses summary and HAR the same
 * way. The pcap tests build captures byte by byte with segment, so reassembly, header sizes and
 * timings can be checked against known numbers.
 */
package com.solsavo.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsavo.export.pcap.PcapSessionImporter;
import com.solsavo.model.Host2;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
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
			   "queryString": [], "postData": {"mimeType": "application/json", "text": "{\\"name\\":\\"a\\"}", "params": []}, "headersSize": -1, "bodySize": 12},
			  "response": {"status": 201, "statusText": "Created", "httpVersion": "HTTP/1.1",
			   "headers": [{"name": "Content-Type", "value": "application/json"}],
			   "content": {"size": 8, "mimeType": "application/json", "text": "{\\"id\\":7}"}, "headersSize": -1, "bodySize": 8},
			  "timings": {"dns": -1, "connect": -1, "ssl": -1, "send": 1, "wait": 40, "receive": 39}}
			]}}
			""";

	@TempDir
	Path dir;

	/**
	 * Writes HAR to in.har in the given directory and imports it; every import in these tests
	 * passes null as the second argument.
	 */
	static Session2 readHar(Path dir) throws IOException {
		final File har = dir.resolve("in.har").toFile();
		Files.writeString(har.toPath(), HAR);
		return new HarSessionImporter().importSession(har, null);
	}

	/** method, URL, status and both bodies of each transaction, in start order */
	public static List<String> summary(Session2 session) {
		// Transactions are gathered by visiting the session tree with TransactionCollector and
		// sorted by start time, so two sessions compare equal whatever order the visit yields.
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
		return s == null ? "" : s;
	}

	@Test
	void exportedFormatsReadBackEqual() throws IOException {
		final Session2 session = readHar(dir);
		final List<String> expected = summary(session);
		// Both entries must be read, the POST second since it started a second later.
		assertEquals(2, expected.size());
		assertTrue(expected.get(1).startsWith("POST http://api.example.com/items 201"), expected.get(1));

		// Each row pairs a file extension with the exporter that writes it and the importer that
		// reads it back.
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
	void chlsKeepsTheWebSocketAndTunnelFlags() throws IOException {
		final Session2 session = readHar(dir);
		final List<TransactionRecord> transactions = new ArrayList<>();
		session.accept(new TransactionCollector(transactions));
		transactions.sort(Comparator.comparing(TransactionRecord::getStartTime));
		// After sorting, index 0 is the GET and 1 the POST; each gets a different flag, so a flag
		// landing on the wrong transaction would show.
		transactions.get(0).setWebSocket(true);
		transactions.get(1).setTunnel(true);
		final File file = dir.resolve("flags.chls").toFile();
		new ChlsExporter().export(session, file);
		final List<TransactionRecord> back = new ArrayList<>();
		new SerializedSessionImporter().importSession(file, null).accept(new TransactionCollector(back));
		back.sort(Comparator.comparing(TransactionRecord::getStartTime));
		// Each flag must come back on its own transaction and not on the other.
		assertTrue(back.get(0).isWebSocket() && !back.get(0).isTunnel());
		assertTrue(back.get(1).isTunnel() && !back.get(1).isWebSocket());
	}

	@Test
	void summaryAndTableFormatsLeaveBodiesOut() throws IOException {
		final Session2 session = readHar(dir);
		final File csv = dir.resolve("out.csv").toFile();
		new CsvExporter().export(session, csv);
		final List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// Two transactions give two data rows under the header; row 2 is the POST.
		assertEquals(3, rows.size(), "header and one row per transaction");
		assertTrue(rows.get(2).contains("api.example.com"));

		final File json = dir.resolve("summary.chlsj").toFile();
		new HeadersOnlyJsonExporter().export(session, json);
		final String summary = Files.readString(json.toPath());
		assertTrue(summary.contains("www.example.com"));
		// hello occurs only in the GET's response body, so its absence shows bodies were left out.
		assertFalse(summary.contains("hello"), "no bodies in the JSON summary");

		final File xml = dir.resolve("summary.xml").toFile();
		new NullBodyWriter().export(session, xml);
		final String xmlSummary = Files.readString(xml.toPath());
		assertTrue(xmlSummary.contains("charles-session"));
		assertFalse(xmlSummary.contains("hello"), "no bodies in the XML summary");
	}

	@Test
	void exportToAStreamThatFailsFails() throws IOException {
		final Session2 session = readHar(dir);
		// Every write fails, and OutputStream's array writes fall back on write(int) when not
		// overridden, so each exporter must pass an IOException up rather than finish.
		final OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		};
		for (Exporter exporter : new Exporter[] {new JsonExporter(), new XmlExporter(), new CsvExporter()}) {
			assertThrows(IOException.class, () -> exporter.export(session, full), exporter.getClass().getSimpleName());
		}
	}

	@Test
	void harImportKeepsTheUrlQueryAndThePostText() throws IOException {
		// browsers write "queryString": [] and "params": [] beside the URL's query and the text
		final List<String> read = summary(readHar(dir));
		// The URL keeps ?q=1 although queryString is empty, and the POST text survives although
		// params is empty.
		assertTrue(read.get(0).startsWith("GET http://www.example.com/index.html?q=1 200"), read.get(0));
		assertTrue(read.get(1).contains(" {\"name\":\"a\"} "), read.get(1));
	}

	@Test
	void harWithAnOffsetWithoutColonAndAFileParamWithoutValueIsRead() throws IOException {
		final File har = dir.resolve("upload.har").toFile();
		// The offset is +0000 without a colon, the multipart param has a file name but no value,
		// and timings, sizes and headers are absent or empty.
		Files.writeString(har.toPath(), """
				{"log": {"entries": [{"startedDateTime": "2024-03-01T10:00:00+0000", "time": 5,
				 "request": {"method": "POST", "url": "http://www.example.com/upload", "httpVersion": "HTTP/1.1", "headers": [],
				  "postData": {"mimeType": "multipart/form-data", "params": [{"name": "f", "fileName": "a.png", "contentType": "image/png"}]}},
				 "response": {"status": 204, "statusText": "No Content", "httpVersion": "HTTP/1.1", "headers": [], "content": {"size": 0}}}]}}
				""");
		final List<String> read = summary(new HarSessionImporter().importSession(har, null));
		assertEquals(1, read.size());
		assertTrue(read.get(0).startsWith("POST http://www.example.com/upload 204"), read.get(0));
	}

	@Test
	void harWithAKeyBesideTheLogIsRead() throws IOException {
		final File har = dir.resolve("extra.har").toFile();
		// The final closing brace is replaced so that a comment object sits beside log at the top
		// level; the result must read exactly as the plain HAR.
		Files.writeString(har.toPath(), HAR.strip().replaceFirst("\\}$", ", \"comment\": {\"by\": \"tool\"}}"));
		assertEquals(summary(readHar(dir)), summary(new HarSessionImporter().importSession(har, null)));
	}

	@Test
	void pcapRequestWithABodyIsReadWithIt() throws IOException {
		final File pcap = dir.resolve("two.pcap").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcap))) {
			out.writeInt(0xa1b2c3d4);
			out.write(new byte[] {0, 2, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1});
			// The client opens at seq 100 and the server answers at 500, so their data starts at
			// 101 and 501.
			segment(out, 1, true, 100, 0x02, "");
			segment(out, 2, false, 500, 0x12, "");
			// The head is 93 bytes: 26 for the request line, 23, 22 and 20 for the headers, 2 for
			// the blank line; the body is 12, matching Content-Length.
			segment(out, 3, true, 101, 0x18, "POST /post?id=7 HTTP/1.1\r\nHost: 127.0.0.1:41510\r\nExpect: 100-continue\r\nContent-Length: 12\r\n\r\nname=x&q=a+b");
			segment(out, 4, false, 501, 0x10, "");
			// The interim 100 Continue head is 25 bytes and the final head 38, so with the 2-byte
			// body the server stream advances 65 bytes.
			segment(out, 5, false, 501, 0x18, "HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok");
			// Seq 206 = 101 + 105, the bytes of the first request, so this GET follows on in the
			// same client stream.
			segment(out, 6, true, 206, 0x18, "GET /index.html HTTP/1.1\r\nHost: 127.0.0.1:41510\r\n\r\n");
			// Seq 566 = 501 + 65, straight after the first response.
			segment(out, 7, false, 566, 0x18, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello");
		}
		final Session2 session = new PcapSessionImporter().importSession(pcap, null);
		// The two spaces in the GET line stand for its empty request body.
		assertEquals(List.of("POST http://127.0.0.1:41510/post?id=7 200 name=x&q=a+b ok", "GET http://127.0.0.1:41510/index.html 200  hello"),
				summary(session));
		// header sizes count the head alone; times are those of the packets that carry it (the bare ACK at 4 s carries none)
		final List<TransactionRecord> transactions = new ArrayList<>();
		session.accept(new TransactionCollector(transactions));
		transactions.sort(Comparator.comparing(TransactionRecord::getStartTime));
		final List<String> sizesAndTimes = new ArrayList<>();
		for (TransactionRecord tx : transactions) {
			sizesAndTimes.add(tx.getRequestHeaderSize() + " " + tx.getResponseHeaderSize() + " " + tx.getStartTime().getTime() / 1000 + " "
					+ tx.getRequestCompleteTime().getTime() / 1000 + " " + tx.getResponseBeginTime().getTime() / 1000 + " " + tx.getEndTime().getTime() / 1000);
		}
		// POST: request head 93, response head 38 (17 + 19 + 2, the 100 Continue head not
		// counted), sent and complete at 3 s, response begun and ended at 5 s. GET: head 51 (26 +
		// 23 + 2), then 38, 6 s and 7 s.
		assertEquals(List.of("93 38 3 3 5 5", "51 38 6 6 7 7"), sizesAndTimes);
	}

	@Test
	void pcapRequestSentWithTheSynIsRead() throws IOException {
		final File pcap = dir.resolve("fastopen.pcap").toFile();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(pcap))) {
			out.writeInt(0xa1b2c3d4);
			out.write(new byte[] {0, 2, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1});
			// The whole request rides in the segment that opens the connection, so no later client
			// segment carries it; the response follows at seq 501.
			segment(out, 1, true, 100, 0x02, "GET /index.html HTTP/1.1\r\nHost: 127.0.0.1:41510\r\n\r\n");
			segment(out, 2, false, 500, 0x12, "");
			segment(out, 3, false, 501, 0x18, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello");
		}
		assertEquals(List.of("GET http://127.0.0.1:41510/index.html 200  hello"), summary(new PcapSessionImporter().importSession(pcap, null)));
	}

	/** one loopback TCP segment between ports 40000 and 41510: pcap record, Ethernet, IPv4 and TCP heads, payload */
	static void segment(DataOutputStream out, int second, boolean fromClient, int seq, int flags, String payload) throws IOException {
		// ISO-8859-1 maps each char to one byte, so data.length is the payload's byte count used
		// to size the heads below.
		final byte[] data = payload.getBytes(StandardCharsets.ISO_8859_1);
		// Record header: whole seconds, zero microseconds, then captured and original length, both
		// 54 bytes of Ethernet (14), IPv4 (20) and TCP (20) heads plus the payload.
		out.writeInt(second);
		out.writeInt(0);
		out.writeInt(54 + data.length);
		out.writeInt(54 + data.length);
		// Both 6-byte MAC addresses are zero; type 0x0800 marks an IPv4 packet.
		out.write(new byte[12]);
		out.writeShort(0x0800);
		out.write(new byte[] {0x45, 0});
		// The IPv4 total length counts the IP and TCP heads, 40 bytes, plus the payload.
		out.writeShort(40 + data.length);
		out.write(new byte[] {0, 0, 0, 0, 64, 6, 0, 0, 127, 0, 0, 1, 127, 0, 0, 1});
		// Direction sets the ports: client 40000 to server 41510, or the reverse.
		out.writeShort(fromClient ? 40000 : 41510);
		out.writeShort(fromClient ? 41510 : 40000);
		out.writeInt(seq);
		// The acknowledgement number is left 0.
		out.writeInt(0);
		out.write(new byte[] {0x50, (byte) flags, 0x10, 0, 0, 0, 0, 0});
		out.write(data);
	}

	@Test
	void aNodeRefusedBySecondParentIsNotListedThere() {
		// Checked on both node models: a child already attached to one parent is refused by a
		// second with IllegalStateException, and the refusal must leave the second parent's child
		// list empty.
		final com.xk72.charles.model.Host first = new com.xk72.charles.model.Host(), second = new com.xk72.charles.model.Host();
		final com.xk72.charles.model.Path path = new com.xk72.charles.model.Path();
		first.addChild(path);
		assertThrows(IllegalStateException.class, () -> second.addChild(path));
		assertTrue(second.getChildren().isEmpty());
		final Host2 host = new Host2(), other = new Host2();
		final TransactionRecord tx = new TransactionRecord();
		host.addChild(tx);
		assertThrows(IllegalStateException.class, () -> other.addChild(tx));
		assertTrue(other.getChildren().isEmpty());
	}

	@Test
	void legacySessionThatIsNoSerializedSessionFails() throws IOException {
		final File bad = dir.resolve("bad.chls").toFile();
		// Thirteen bytes of text padded with zeros to 64, long enough to read from yet holding no
		// serialized session.
		Files.write(bad.toPath(), Arrays.copyOf("not a session".getBytes(StandardCharsets.UTF_8), 64));
		assertThrows(IOException.class, () -> new SerializedSessionImporter().importSession(bad, null));
	}

	@Test
	void legacySessionHoldingAnObjectOfAnotherClassIsRefused() throws IOException {
		// a plain object of a class that the program never writes into a session file
		final File other = dir.resolve("other.chls").toFile();
		// A valid Java serialization stream whose only object is a Point; the import must reject
		// its class with InvalidClassException rather than return a session.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(other))) {
			out.writeObject(new java.awt.Point(1, 2));
		}
		assertThrows(InvalidClassException.class, () -> new SerializedSessionImporter().importSession(other, null));
	}
}
