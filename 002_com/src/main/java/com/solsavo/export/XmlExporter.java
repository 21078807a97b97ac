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
import com.xk72.xml.XmlWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Writes transactions as a charles-session XML document. The writer is kept in a field, so one
 * instance must not write two documents at the same time.
 */
public class XmlExporter extends AbstractSessionExporter {
	/**
	 * Replaced on every write call. writeHeaders and writeBody depend on it being set.
	 */
	private XmlWriter xmlWriter;

	@Override
	public final String getFormatName()
	{
		return "chlsx";
	}

	@Override
	public final void write(final TransactionCollector transactions, final OutputStream outputStream) throws UnsupportedEncodingException
	{
		// This writer is never closed here, so the caller's stream stays open. PrintWriter reports
		// write failures only through checkError, not by throwing.
		final PrintWriter sink = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		final List<TransactionRecord> sortedTransactions = transactions.getTransactions();
		Collections.sort(sortedTransactions, new HierarchyComparator());

		xmlWriter = new XmlWriter(sink);
		xmlWriter.startDocument();
		xmlWriter.setIndent(true);
		xmlWriter.writeXmlDeclaration("UTF-8");
		xmlWriter.writeDocType("charles-session", "https://www.sessions.example/dtd/session-1_2.dtd");
		xmlWriter.startElement("charles-session");

		// Unlike the HAR export, transactions without start or end times are still written, with
		// their missing times handed to FormatUtils.
		for (final TransactionRecord txn : sortedTransactions) {
			xmlWriter.startElement("transaction");
			xmlWriter.writeAttribute("status", txn.getStatus() != null ? txn.getStatus().name() : null);
			xmlWriter.writeAttribute("method", txn.getMethod());
			xmlWriter.writeAttribute("protocolVersion", txn.getProtocolVersion());
			xmlWriter.writeAttribute("protocol", txn.getProtocol());
			xmlWriter.writeAttribute("host", txn.getHost());
			// A port of -1 is passed as null rather than written as "-1". actualPort is always
			// written.
			xmlWriter.writeAttribute("port", txn.getPort() != -1 ? "" + txn.getPort() : null);
			xmlWriter.writeAttribute("actualPort", "" + txn.getActualPort());
			xmlWriter.writeAttribute("path", txn.getPath());
			xmlWriter.writeAttribute("query", txn.getQuery());
			xmlWriter.writeAttribute("remoteAddress", FormatUtils.formatAddress(txn.getRemoteAddress()));
			xmlWriter.writeAttribute("clientAddress", FormatUtils.formatAddress(txn.getClientAddress()));
			// A negative client port is passed as null.
			xmlWriter.writeAttribute("clientPort", txn.getClientPort() < 0 ? null : String.valueOf(txn.getClientPort()));
			xmlWriter.writeAttribute("startTime", FormatUtils.formatDate(txn.getStartTime()));
			xmlWriter.writeAttribute("startTimeMillis", FormatUtils.formatDateMillis(txn.getStartTime()));
			xmlWriter.writeAttribute("requestBeginTime", FormatUtils.formatDate(txn.getRequestBeginTime()));
			xmlWriter.writeAttribute("requestBeginTimeMillis", FormatUtils.formatDateMillis(txn.getRequestBeginTime()));
			xmlWriter.writeAttribute("requestTime", FormatUtils.formatDate(txn.getRequestCompleteTime()));
			xmlWriter.writeAttribute("requestTimeMillis", FormatUtils.formatDateMillis(txn.getRequestCompleteTime()));
			xmlWriter.writeAttribute("responseTime", FormatUtils.formatDate(txn.getResponseBeginTime()));
			xmlWriter.writeAttribute("responseTimeMillis", FormatUtils.formatDateMillis(txn.getResponseBeginTime()));
			xmlWriter.writeAttribute("endTime", FormatUtils.formatDate(txn.getEndTime()));
			xmlWriter.writeAttribute("endTimeMillis", FormatUtils.formatDateMillis(txn.getEndTime()));

			xmlWriter.writeAttribute("duration", FormatUtils.formatLongObject(TransactionTimings.getTotalTime(txn, null)));
			xmlWriter.writeAttribute("dnsDuration", FormatUtils.formatLongObject(txn.getDnsDuration()));
			xmlWriter.writeAttribute("connectDuration", FormatUtils.formatLongObject(txn.getConnectDuration()));
			xmlWriter.writeAttribute("sslDuration", FormatUtils.formatLongObject(txn.getSslDuration()));
			xmlWriter.writeAttribute("requestDuration", FormatUtils.formatLongObject(TransactionTimings.getRequestTime(txn, null)));
			xmlWriter.writeAttribute("responseDuration", FormatUtils.formatLongObject(TransactionTimings.getTimeAfterResponse(txn, null)));
			xmlWriter.writeAttribute("latency", FormatUtils.formatLongObject(TransactionTimings.getResponseTime(txn, null)));
			xmlWriter.writeAttribute("overallSpeed", FormatUtils.formatLongValue(TransactionTimings.getTotalRate(txn)));
			xmlWriter.writeAttribute("requestSpeed", FormatUtils.formatLongValue(TransactionTimings.getResponseRate(txn)));
			xmlWriter.writeAttribute("responseSpeed", FormatUtils.formatLongValue(TransactionTimings.getRequestRate(txn)));
			xmlWriter.writeAttribute("totalSize", FormatUtils.formatLongObject(txn.getTotalSize()));

			if (txn.getSslProtocol() != null) {
				xmlWriter.startElement("ssl");
				xmlWriter.writeAttribute("protocol", txn.getSslProtocol());
				if (txn.getCipherSuite() != null) {
					xmlWriter.writeAttribute("cipherSuite", txn.getCipherSuite());
				}
				xmlWriter.endElement(); // ssl
			}

			if (txn.getAlpnProtocol() != null) {
				xmlWriter.startElement("alpn");
				xmlWriter.writeAttribute("protocol", txn.getAlpnProtocol());
				xmlWriter.endElement(); // alpn
			}

			xmlWriter.startElement("request");
			// The handshake size is written only when positive.
			if (txn.getRequestHandshakeSize() > 0) {
				xmlWriter.writeAttribute("handshake", "" + txn.getRequestHandshakeSize());
			}

			xmlWriter.writeAttribute("headers", "" + txn.getRequestHeaderSize());
			xmlWriter.writeAttribute("body", "" + txn.getRequestSize());
			final Fields requestHeader = txn.getRequestHeader();
			final String requestMimeType = ContentTypes.getMimeType(requestHeader);
			xmlWriter.writeAttribute("mime-type", requestMimeType);
			final String requestCharset = ContentTypes.getCharset(requestHeader);
			xmlWriter.writeAttribute("charset", requestCharset);

			xmlWriter.writeAttribute("contentEncoding", txn.getRequestContentEncoding());

			writeHeaders(requestHeader);
			// Only an encoded body is decoded. If decoding fails, the raw bytes are written and
			// decoded stays false, so readers can tell which form they received.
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
			// A status of 0 is treated as no response status and left out.
			if (txn.getResponseStatus2() != 0) {
				xmlWriter.writeAttribute("status", "" + txn.getResponseStatus2());
			}
			if (txn.getResponseHandshakeSize() > 0) {
				xmlWriter.writeAttribute("handshake", "" + txn.getResponseHandshakeSize());
			}
			xmlWriter.writeAttribute("headers", "" + txn.getResponseHeaderSize());
			xmlWriter.writeAttribute("body", "" + txn.getResponseSize());
			final Fields responseHeader = txn.getResponseHeader();
			final String responseMimeType = ContentTypes.getMimeType(responseHeader);
			xmlWriter.writeAttribute("mime-type", responseMimeType);
			final String responseCharset = ContentTypes.getCharset(responseHeader);
			xmlWriter.writeAttribute("charset", responseCharset);

			xmlWriter.writeAttribute("contentEncoding", txn.getResponseContentEncoding());

			writeHeaders(responseHeader);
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
		xmlWriter.endElement(); // charles-session

		xmlWriter.endDocument();
	}

	/**
	 * Writes nothing for null headers. Only non-HTTP/2 HttpFields get a first-line element, since
	 * Http2Fields are excluded.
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
				xmlWriter.writeCData(((HttpFields)headers).getFirstLine());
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
	 * Writes nothing for a null body. The text is written as CDATA unless it contains characters
	 * invalid in XML, in which case the original bytes go out as base64. The decoded attribute
	 * appears only when true.
	 */
	protected void writeBody(final byte[] body, final String charset, final boolean decoded)
	{
		if (body == null) {
			return;
		}
		xmlWriter.startElement("body");
		final String bodyText = ContentTypes.decodeWith(charset, body);

		if (decoded) {
			xmlWriter.writeAttribute("decoded", "" + decoded);
		}

		if (FormatUtils.containsInvalidXmlChar(bodyText)) {
			xmlWriter.writeAttribute("encoding", "base64");
			xmlWriter.writeCData(Base64.getEncoder().encodeToString(body));
		} else {
			xmlWriter.writeCData(bodyText);
		}

		xmlWriter.endElement(); // body
	}
}
