/*
 * Writes collected transactions as an XML session document through a TextWriter kept in the
 * xmlWriter field. write sorts the transactions, writes the declaration, doctype and root element,
 * then one transaction element per record: attributes for addressing, timestamps, durations,
 * speeds and size, optional ssl and alpn children, and request and response elements whose headers
 * and bodies come from writeHeaders and writeBody. Those helpers use the writer that write stores,
 * so they work only once write has set it, and two writes on one instance would share it. Write
 * failures surface only at the end through checkError.
 */
package com.solsavo.export;

import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionTimings;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;
import com.xk72.io.TextWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class XmlExporter extends AbstractSessionExporter {
	/**
	 * Replaced at the start of each write call and left holding the last writer afterwards.
	 */
	private TextWriter xmlWriter;

	@Override
	public final String getFormatName()
	{
		return "chlsx";
	}

	@Override
	public final void write(final TransactionCollector transactions, final OutputStream outputStream) throws IOException
	{
		// This writer is never closed here, so the caller's stream stays open.
		final PrintWriter sink = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		// Sorted in place; transaction elements are written in this order.
		final List<TransactionRecord> sortedTransactions = transactions.getTransactions();
		Collections.sort(sortedTransactions, new HierarchyComparator());

		xmlWriter = new TextWriter(sink);
		xmlWriter.setIndent(true);
		// Set before the declaration is written, matching the UTF-8 charset the OutputStreamWriter
		// above encodes with.
		xmlWriter.setEncoding("UTF-8");
		xmlWriter.writeXmlDeclaration();
		xmlWriter.writeDoctype("charles-session", "https://www.sessions.example/dtd/session-1_2.dtd");
		xmlWriter.startElement("charles-session");

		// Unlike the HAR export, transactions without start or end times are still written, with
		// their missing times handed to ExportValues.
		for (final TransactionRecord txn : sortedTransactions) {
			xmlWriter.startElement("transaction");
			// The status is written by its constant name, or as null when the transaction has
			// none.
			xmlWriter.attribute("status", txn.getStatus() != null ? txn.getStatus().name() : null);
			xmlWriter.attribute("method", txn.getMethod());
			xmlWriter.attribute("protocolVersion", txn.getProtocolVersion());
			xmlWriter.attribute("protocol", txn.getProtocol());
			xmlWriter.attribute("host", txn.getHost());
			// A port of -1 gives a null port attribute, while actualPort is written as a number in
			// every case.
			xmlWriter.attribute("port", txn.getPort() != -1 ? "" + txn.getPort() : null);
			xmlWriter.attribute("actualPort", "" + txn.getActualPort());
			xmlWriter.attribute("path", txn.getPath());
			xmlWriter.attribute("query", txn.getQuery());
			xmlWriter.attribute("remoteAddress", ExportValues.formatAddress(txn.getRemoteAddress()));
			xmlWriter.attribute("clientAddress", ExportValues.formatAddress(txn.getClientAddress()));
			// Any negative client port is treated as absent.
			xmlWriter.attribute("clientPort", txn.getClientPort() < 0 ? null : String.valueOf(txn.getClientPort()));
			xmlWriter.attribute("startTime", ExportValues.formatDate(txn.getStartTime()));
			xmlWriter.attribute("startTimeMillis", ExportValues.formatDateMillis(txn.getStartTime()));
			xmlWriter.attribute("requestBeginTime", ExportValues.formatDate(txn.getRequestBeginTime()));
			xmlWriter.attribute("requestBeginTimeMillis", ExportValues.formatDateMillis(txn.getRequestBeginTime()));
			xmlWriter.attribute("requestTime", ExportValues.formatDate(txn.getRequestCompleteTime()));
			xmlWriter.attribute("requestTimeMillis", ExportValues.formatDateMillis(txn.getRequestCompleteTime()));
			xmlWriter.attribute("responseTime", ExportValues.formatDate(txn.getResponseBeginTime()));
			xmlWriter.attribute("responseTimeMillis", ExportValues.formatDateMillis(txn.getResponseBeginTime()));
			xmlWriter.attribute("endTime", ExportValues.formatDate(txn.getEndTime()));
			xmlWriter.attribute("endTimeMillis", ExportValues.formatDateMillis(txn.getEndTime()));

			xmlWriter.attribute("duration", ExportValues.formatLongObject(TransactionTimings.getTotalTime(txn, null)));
			xmlWriter.attribute("dnsDuration", ExportValues.formatLongObject(txn.getDnsDuration()));
			xmlWriter.attribute("connectDuration", ExportValues.formatLongObject(txn.getConnectDuration()));
			xmlWriter.attribute("sslDuration", ExportValues.formatLongObject(txn.getSslDuration()));
			xmlWriter.attribute("requestDuration", ExportValues.formatLongObject(TransactionTimings.getRequestTime(txn, null)));
			// responseDuration uses the value the HAR export writes as receive, and latency the
			// one it writes as wait.
			xmlWriter.attribute("responseDuration", ExportValues.formatLongObject(TransactionTimings.getTimeAfterResponse(txn, null)));
			xmlWriter.attribute("latency", ExportValues.formatLongObject(TransactionTimings.getResponseTime(txn, null)));
			xmlWriter.attribute("overallSpeed", ExportValues.formatLongValue(TransactionTimings.getTotalRate(txn)));
			xmlWriter.attribute("requestSpeed", ExportValues.formatLongValue(TransactionTimings.getResponseRate(txn)));
			xmlWriter.attribute("responseSpeed", ExportValues.formatLongValue(TransactionTimings.getRequestRate(txn)));
			xmlWriter.attribute("totalSize", ExportValues.formatLongObject(txn.getTotalBytes()));

			// The ssl element is written only when an SSL protocol is known, with cipherSuite
			// added only when present; alpn follows the same rule.
			if (txn.getSslProtocol() != null) {
				xmlWriter.startElement("ssl");
				xmlWriter.attribute("protocol", txn.getSslProtocol());
				if (txn.getCipherSuite() != null) {
					xmlWriter.attribute("cipherSuite", txn.getCipherSuite());
				}
				xmlWriter.endElement(); // ssl
			}

			if (txn.getAlpnProtocol() != null) {
				xmlWriter.startElement("alpn");
				xmlWriter.attribute("protocol", txn.getAlpnProtocol());
				xmlWriter.endElement(); // alpn
			}

			xmlWriter.startElement("request");
			// The handshake size is written only when positive, while header and body sizes always
			// are.
			if (txn.getRequestHandshakeSize() > 0) {
				xmlWriter.attribute("handshake", "" + txn.getRequestHandshakeSize());
			}

			xmlWriter.attribute("headers", "" + txn.getRequestHeaderSize());
			xmlWriter.attribute("body", "" + txn.getRequestSize());
			final Fields requestHeader = txn.getRequestHeader();
			final String requestMimeType = ContentTypes.getMimeType(requestHeader);
			xmlWriter.attribute("mime-type", requestMimeType);
			// The charset read here is also what writeBody uses to turn the body bytes into text.
			final String requestCharset = ContentTypes.getCharset(requestHeader);
			xmlWriter.attribute("charset", requestCharset);

			xmlWriter.attribute("contentEncoding", txn.getRequestContentEncoding());

			writeHeaders(requestHeader);
			// An encoded body is decoded when possible; if decoding fails the raw bytes are
			// written with decoded false, so decoded is true only after a successful decode. A
			// body that isn't encoded goes out raw.
			if (txn.isRequestBodyEncoded()) {
				byte[] body;
				boolean decoded;
				try {
					body = txn.getDecodedRequestBody();
					decoded = true;
				} catch (ContentEncodingException | UnsupportedContentEncodingException e) {
					body = txn.getRawRequestBody();
					decoded = false;
				}
				writeBody(body, requestCharset, decoded);
			} else {
				writeBody(txn.getRawRequestBody(), requestCharset, false);
			}
			xmlWriter.endElement(); // request

			xmlWriter.startElement("response");
			// A status of 0 leaves the attribute out.
			if (txn.getResponseStatus2() != 0) {
				xmlWriter.attribute("status", "" + txn.getResponseStatus2());
			}
			if (txn.getResponseHandshakeSize() > 0) {
				xmlWriter.attribute("handshake", "" + txn.getResponseHandshakeSize());
			}
			xmlWriter.attribute("headers", "" + txn.getResponseHeaderSize());
			xmlWriter.attribute("body", "" + txn.getResponseSize());
			final Fields responseHeader = txn.getResponseHeader();
			final String responseMimeType = ContentTypes.getMimeType(responseHeader);
			xmlWriter.attribute("mime-type", responseMimeType);
			final String responseCharset = ContentTypes.getCharset(responseHeader);
			xmlWriter.attribute("charset", responseCharset);

			xmlWriter.attribute("contentEncoding", txn.getResponseContentEncoding());

			writeHeaders(responseHeader);
			// Same decode-or-raw fallback as for the request body.
			if (txn.isResponseBodyEncoded()) {
				byte[] body;
				boolean decoded;
				try {
					body = txn.getDecodedResponseBody();
					decoded = true;
				} catch (ContentEncodingException | UnsupportedContentEncodingException e) {
					body = txn.getRawResponseBody();
					decoded = false;
				}
				writeBody(body, responseCharset, decoded);
			} else {
				writeBody(txn.getRawResponseBody(), responseCharset, false);
			}
			xmlWriter.endElement(); // response

			xmlWriter.endElement(); // transaction
		}
		// Ending the root element flushes the writer.
		xmlWriter.endElement(); // charles-session
		// PrintWriter records I/O errors instead of throwing them; checkError flushes and then
		// reports any, which become one IOException here. The stream itself stays open for the
		// caller.
		if (sink.checkError()) {
			throw new IOException("Failed to write XML export");
		}
	}

	/**
	 * No headers element is written for a null header set. HttpFields other than Http2Fields also
	 * get their first line as a first-line element, and then each field becomes a header with name
	 * and value children, in stored order.
	 */
	private void writeHeaders(final Fields headers)
	{
		if (headers == null) {
			return;
		}
		xmlWriter.startElement("headers");
		if (headers instanceof HttpFields) {
			if (!(headers instanceof Http2Fields)) {
				xmlWriter.startElement("first-line");
				xmlWriter.multilineText(((HttpFields)headers).getFirstLine());
				xmlWriter.endElement(); // first-line
			}
		}
		for (int i = 0, n = headers.getFieldCount(); i < n; i++) {
			final String fieldName = headers.getFieldName(i);
			final String fieldValue = headers.getFieldValue(i);

			xmlWriter.startElement("header");
			xmlWriter.startElement("name");
			xmlWriter.writeText(fieldName);
			xmlWriter.endElement(); // name
			xmlWriter.startElement("value");
			xmlWriter.writeText(fieldValue);
			xmlWriter.endElement(); // value
			xmlWriter.endElement(); // header
		}
		xmlWriter.endElement(); // headers
	}

	/**
	 * A null body writes nothing. The bytes are decoded with the given charset; if
	 * ExportValues.containsInvalidXmlChar flags the text, the original bytes go out as base64 with
	 * an encoding attribute, otherwise the text is written directly. The decoded attribute appears
	 * only when true, so its absence means the bytes are the raw ones.
	 */
	protected void writeBody(final byte[] body, final String charset, final boolean decoded)
	{
		if (body == null) {
			return;
		}
		xmlWriter.startElement("body");
		final String bodyText = ContentTypes.decodeWith(charset, body);

		if (decoded) {
			xmlWriter.attribute("decoded", "" + decoded);
		}

		if (ExportValues.containsInvalidXmlChar(bodyText)) {
			xmlWriter.attribute("encoding", "base64");
			xmlWriter.multilineText(Base64.getEncoder().encodeToString(body));
		} else {
			xmlWriter.multilineText(bodyText);
		}

		xmlWriter.endElement(); // body
	}
}
