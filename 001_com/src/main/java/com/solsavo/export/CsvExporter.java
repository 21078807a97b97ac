/*
 * Writes collected transactions as CSV. The rows are first sorted in place with
 * TransactionDateComparator, then written after a header row of 33 column titles, one row per
 * transaction. Each row fills the columns in header order from RecordedExchange getters and
 * TransactionTimings helpers. Absent values become empty cells, so every row keeps the same column
 * count. Dates use one shared formatter, and the CsvWriter is closed after the last row.
 */
package com.solsavo.export;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ConnectionCollector;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.solsavo.model.TransactionTimings;
import com.xk72.csv.CsvWriter;
import com.xk72.proxy.lib.BodyTextDecoder;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CsvExporter extends AbstractExporter {

	/**
	 * Day, abbreviated month, four-digit year and 24-hour time. SimpleDateFormat is not
	 * thread-safe, so one exporter instance should not run exportToStream on several threads at
	 * once.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	private final ConfiguredFormatter formatter = ConfiguredFormatter.getInstance();

	@Override
	public final String getFormatName() {
		return "csv";
	}

	@Override
	public final void exportToStream(final ConnectionCollector connectionCollector, final OutputStream out) {
		// Collections.sort reorders the returned list in place, and the rows below follow that
		// order.
		final List<RecordedExchange> transactions = connectionCollector.getConnections(); 
		Collections.sort(transactions, new TransactionDateComparator());

		// PrintWriter(OutputStream) encodes with the platform default charset and buffers its
		// text.
		final CsvWriter csvWriter = new CsvWriter(new PrintWriter(out));

		// There are 33 header titles. Every data row below must write exactly one cell per title
		// in this same order, using writeEmpty where a value is absent, or later columns shift.
		csvWriter.write("URL");
		csvWriter.write("Status");
		csvWriter.write("Response Code");
		csvWriter.write("Protocol");
		csvWriter.write("Method");
		csvWriter.write("Content-Type");
		csvWriter.write("Client Address");
		csvWriter.write("Client Port");
		csvWriter.write("Remote Address");
		csvWriter.write("Remote Port");
		csvWriter.write("Exception");
		csvWriter.write("Request Start Time");
		csvWriter.write("Request End Time");
		csvWriter.write("Response Start Time");
		csvWriter.write("Response End Time");
		csvWriter.write("Duration (ms)");
		csvWriter.write("DNS Duration (ms)");
		csvWriter.write("Connect Duration (ms)");
		csvWriter.write("SSL Duration (ms)");
		csvWriter.write("Request Duration (ms)");
		csvWriter.write("Response Duration (ms)");
		csvWriter.write("Latency (ms)");
		csvWriter.write("Speed (KB/s)");
		csvWriter.write("Request Speed (KB/s)");
		csvWriter.write("Response Speed (KB/s)");
		csvWriter.write("Request Handshake Size (bytes)");
		csvWriter.write("Request Header Size (bytes)");
		csvWriter.write("Request Body Size (bytes)");
		csvWriter.write("Response Handshake Size (bytes)");
		csvWriter.write("Response Header Size (bytes)");
		csvWriter.write("Response Body Size (bytes)");
		csvWriter.write("Request Compression");
		csvWriter.write("Response Compression");

		// Ends the header row before the first data row starts.
		csvWriter.endRecord();

		for (final RecordedExchange dataTransaction : transactions) {
			csvWriter.write(dataTransaction.getUrlString());
			csvWriter.write(dataTransaction.getStatus());

			csvWriter.write(dataTransaction.getHttpStatus());

			csvWriter.write(dataTransaction.getProtocol());
			csvWriter.write(dataTransaction.getMethod());

			{ // Content-Type
				// Content type is taken from the response header only. A missing header and a
				// header with no content type both give an empty cell.
				if (dataTransaction.getResponseHeader() != null) {
					String responseContentType; 
					if ((responseContentType = BodyTextDecoder.contentTypeOf(dataTransaction.getResponseHeader())) != null) {
						csvWriter.write(responseContentType);
					} else {
						csvWriter.writeEmpty();
					}
				} else {
					csvWriter.writeEmpty();
				}
			}

			// Null addresses and negative port values both become empty strings rather than
			// skipped cells.
			csvWriter.write(dataTransaction.getClientAddress() != null ? dataTransaction.getClientAddress().toString() : ""); // Client Address
			csvWriter.write(dataTransaction.getClientPort() < 0 ? "" : String.valueOf(dataTransaction.getClientPort())); // Client Port
			csvWriter.write(dataTransaction.getRemoteAddress() != null ? dataTransaction.getRemoteAddress().toString() : ""); // Remote Address
			csvWriter.write(dataTransaction.getActualPort() < 0 ? "" : String.valueOf(dataTransaction.getActualPort())); // Remote Port

			if (dataTransaction.getException() != null) {
				csvWriter.write(dataTransaction.getException());
			} else {
				csvWriter.writeEmpty();
			}

			// formatDate passes null through for a missing time, and that null goes straight to
			// write instead of writeEmpty.
			csvWriter.write(formatDate(dataTransaction.getTimestamp())); // Request Start Time
			csvWriter.write(formatDate(dataTransaction.getRequestCompleteTime())); // Request End Time
			csvWriter.write(formatDate(dataTransaction.getResponseBeginTime())); // Response Start Time
			csvWriter.write(formatDate(dataTransaction.getEndTime2())); // Response End Time

			csvWriter.write(TransactionTimings.getTotalTime(dataTransaction, null)); // "Duration (ms)"
			csvWriter.write(dataTransaction.getDnsDuration()); // "DNS Duration (ms)"
			csvWriter.write(dataTransaction.getConnectDuration()); // "Connect Duration (ms)"
			csvWriter.write(dataTransaction.getSslDuration()); // "SSL Duration (ms)"
			csvWriter.write(TransactionTimings.getRequestTime(dataTransaction, null)); // "Request Duration (ms)"
			csvWriter.write(TransactionTimings.getResponseTime(dataTransaction, null)); // "Response Duration (ms)"
			csvWriter.write(TransactionTimings.getLatency(dataTransaction, null)); // "Latency (ms)"

			Long totalThroughput;
			if ((totalThroughput = TransactionTimings.getTotalThroughput(dataTransaction)) != null) {
				// Dividing by 1000f turns the throughput into a float in thousands for the KB/s
				// column; for example, 25600 becomes 25.6. A null throughput gives an empty cell.
				csvWriter.write(totalThroughput / 1000f); // "Speed (KB/s)"
			} else {
				csvWriter.writeEmpty();
			}

			Long requestThroughput;
			if ((requestThroughput = TransactionTimings.getRequestThroughput(dataTransaction)) != null) {
				csvWriter.write(requestThroughput / 1000f); // "Request Speed (KB/s)"
			} else {
				csvWriter.writeEmpty();
			}

			Long responseThroughput;
			if ((responseThroughput = TransactionTimings.getResponseThroughput(dataTransaction)) != null) {
				csvWriter.write(responseThroughput / 1000f); // "Response Speed (KB/s)"
			} else {
				csvWriter.writeEmpty();
			}

			// Handshake sizes of zero or less print as empty. Header sizes, by contrast, print
			// whenever the header object exists, even when the size is zero.
			if (dataTransaction.getRequestHandshakeSize() > 0) {
				csvWriter.write(dataTransaction.getRequestHandshakeSize()); // "Request Handshake Size (bytes)"
			} else {
				csvWriter.writeEmpty();
			}

			if (dataTransaction.getRequestHeader() != null) {
				csvWriter.write(dataTransaction.getRequestHeaderSize()); // "Request Header Size (bytes)"
			} else {
				csvWriter.writeEmpty();
			}

			// Body sizes use the Size2 getters, and only when hasRequestBody or hasResponseBody
			// reports a body.
			if (dataTransaction.hasRequestBody()) {
				csvWriter.write(dataTransaction.getRequestSize2()); // "Request Body Size (bytes)"
			} else {
				csvWriter.writeEmpty();
			}

			if (dataTransaction.getResponseHandshakeSize() > 0) {
				csvWriter.write(dataTransaction.getResponseHandshakeSize()); // "Response Handshake Size (bytes)"
			} else {
				csvWriter.writeEmpty();
			}

			if (dataTransaction.getResponseHeader() != null) {
				csvWriter.write(dataTransaction.getResponseHeaderSize()); // "Response Header Size (bytes)"
			} else {
				csvWriter.writeEmpty();
			}

			if (dataTransaction.hasResponseBody()) {
				csvWriter.write(dataTransaction.getResponseSize2()); // "Response Body Size (bytes)"
			} else {
				csvWriter.writeEmpty();
			}

			if (dataTransaction.getRequestContentEncoding() != null) {
				// This cell is filled only when a content encoding is set.
				// formatter.formatProgress receives the Size2 value first and the BodySize value
				// second, and its result is the cell text.
				csvWriter.write(formatter.formatProgress(dataTransaction.getRequestSize2(), dataTransaction.getRequestBodySize())); // "Request Compression"
			} else {
				csvWriter.writeEmpty();
			}

			if (dataTransaction.getResponseContentEncoding() != null) {
				csvWriter.write(formatter.formatProgress(dataTransaction.getResponseSize2(), dataTransaction.getResponseBodySize())); // "Response Compression"
			} else {
				csvWriter.writeEmpty();
			}

			// Closes this transaction's row. Each row needs exactly one endRecord after its 33
			// cells.
			csvWriter.endRecord();
		}

		// The writer is closed only after the final row. Output buffered by the PrintWriter is not
		// guaranteed to reach out until it is flushed or closed.
		csvWriter.close();
	}

	/**
	 * Returns Object so that null can stand for an absent time. Otherwise it returns the text
	 * produced by dateFormat.
	 */
	private Object formatDate(final Date date) {
		if (date != null) {
			return dateFormat.format(date);
		}

		return null;
	}

}
