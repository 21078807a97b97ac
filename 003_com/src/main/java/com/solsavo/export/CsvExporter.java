/*
 * Writes a collector's transactions as CSV: one header row, then one row per transaction in the
 * order given by StartTimeComparator2. Each row appends its cells in exactly the order of the
 * header labels, so a new column needs a matching label and a matching append at the same
 * position. Missing values become null cells, except addresses and ports, which become empty
 * strings. Timing columns come from TransactionTimings, and the compression columns come from the
 * formatter obtained at construction.
 */
package com.solsavo.export;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.StartTimeComparator2;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionTimings;
import com.xk72.stream.CommaCsvWriter;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

public class CsvExporter extends AbstractSessionExporter {
    /**
     * Formats dates as day, abbreviated month, four-digit year and 24-hour time to the second.
     * SimpleDateFormat keeps mutable state, and this instance is shared by every call on the same
     * exporter.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    /**
     * Obtained once when the exporter is constructed, and used only for the two compression
     * columns.
     */
    private final ConfiguredFormatter contentCodec = ConfiguredFormatter.current();

    @Override
    public final String getFormatName() {
        return "csv";
    }

    @Override
    public final void writeTo(TransactionCollector collector, OutputStream stream) {
        var items = collector.getItems();
        // The list returned by getItems is sorted before any output, so row order does not depend
        // on collection order.
        Collections.sort(items, new StartTimeComparator2());

        // PrintWriter over a bare OutputStream encodes with the platform default charset.
        var writer = new CommaCsvWriter(new PrintWriter(stream));
        writer.append("URL");
        writer.append("Status");
        writer.append("Response Code");
        writer.append("Protocol");
        writer.append("Method");
        writer.append("Content-Type");
        writer.append("Client Address");
        writer.append("Client Port");
        writer.append("Remote Address");
        writer.append("Remote Port");
        writer.append("Exception");
        writer.append("Request Start Time");
        writer.append("Request End Time");
        writer.append("Response Start Time");
        writer.append("Response End Time");
        writer.append("Duration (ms)");
        writer.append("DNS Duration (ms)");
        writer.append("Connect Duration (ms)");
        writer.append("SSL Duration (ms)");
        writer.append("Request Duration (ms)");
        writer.append("Response Duration (ms)");
        writer.append("Latency (ms)");
        writer.append("Speed (KB/s)");
        writer.append("Request Speed (KB/s)");
        writer.append("Response Speed (KB/s)");
        writer.append("Request Handshake Size (bytes)");
        writer.append("Request Header Size (bytes)");
        writer.append("Request Body Size (bytes)");
        writer.append("Response Handshake Size (bytes)");
        writer.append("Response Header Size (bytes)");
        writer.append("Response Body Size (bytes)");
        writer.append("Request Compression");
        writer.append("Response Compression");
        writer.endRecord();

        for (var txn : items) {
            writer.append(txn.getUrlString());
            writer.append(txn.getStatus());
            writer.append(txn.getResponseStatus2());
            writer.append(txn.getProtocol());
            writer.append(txn.getMethod());
            // The content type is taken from the response headers; no response header, or a header
            // with no content type, gives a null cell.
            if (txn.getResponseHeader() != null) {
                var contentType = ContentTypeUtils.getContentType(txn.getResponseHeader());
                if (contentType != null) {
                    writer.append(contentType);
                } else {
                    writer.appendNull();
                }
            } else {
                writer.appendNull();
            }
            // A missing address gives an empty string and a negative port gives an empty string.
            // The port columns use the client port and the actual port; the port attribute read at
            // import is not exported.
            writer.append(txn.getClientAddress() != null ? txn.getClientAddress().toString() : "");
            writer.append(txn.getClientPort() < 0 ? "" : String.valueOf(txn.getClientPort()));
            writer.append(txn.getRemoteAddress() != null ? txn.getRemoteAddress().toString() : "");
            writer.append(txn.getActualPort() < 0 ? "" : String.valueOf(txn.getActualPort()));
            if (txn.getErrorMessage() != null) {
                writer.append(txn.getErrorMessage());
            } else {
                writer.appendNull();
            }
            writer.append(formatDate(txn.getStartTime()));
            writer.append(formatDate(txn.getRequestCompleteTime()));
            writer.append(formatDate(txn.getResponseBeginTime()));
            writer.append(formatDate(txn.getEndTime()));
            writer.append(TransactionTimings.getDuration(txn, null));
            writer.append(txn.getDnsDuration());
            writer.append(txn.getConnectDuration());
            writer.append(txn.getSslDuration());
            writer.append(TransactionTimings.getRequestDuration(txn, null));
            writer.append(TransactionTimings.getResponseDuration(txn, null));
            writer.append(TransactionTimings.getLatency(txn, null));
            // speeds are bytes per second; the columns are in KB/s
            var speed = TransactionTimings.getSpeed(txn);
            if (speed != null) {
                writer.append(((float) speed) / 1000f);
            } else {
                writer.appendNull();
            }
            var requestSpeed = TransactionTimings.getRequestSpeed(txn);
            if (requestSpeed != null) {
                writer.append(((float) requestSpeed) / 1000f);
            } else {
                writer.appendNull();
            }
            var responseSpeed = TransactionTimings.getResponseSpeed(txn);
            if (responseSpeed != null) {
                writer.append(((float) responseSpeed) / 1000f);
            } else {
                writer.appendNull();
            }
            // A handshake size of zero or below is treated as absent and gives a null cell.
            if (txn.getRequestHandshakeSize() > 0) {
                writer.append(txn.getRequestHandshakeSize());
            } else {
                writer.appendNull();
            }
            // Header sizes are written only when the matching header object exists, and body sizes
            // only when the transaction reports a body, so a recorded size of zero still shows up
            // when the part exists.
            if (txn.getRequestHeader() != null) {
                writer.append(txn.getRequestHeaderSize());
            } else {
                writer.appendNull();
            }
            if (txn.hasRequestBody()) {
                writer.append(txn.getRequestSize());
            } else {
                writer.appendNull();
            }
            if (txn.getResponseHandshakeSize() > 0) {
                writer.append(txn.getResponseHandshakeSize());
            } else {
                writer.appendNull();
            }
            if (txn.getResponseHeader() != null) {
                writer.append(txn.getResponseHeaderSize());
            } else {
                writer.appendNull();
            }
            if (txn.hasResponseBody()) {
                writer.append(txn.getResponseSize());
            } else {
                writer.appendNull();
            }
            // The compression cell is filled only when the request has a content encoding.
            // Formatter failures become a null cell instead of aborting the whole export.
            if (txn.getRequestContentEncoding() != null) {
                try {
                    writer.append(contentCodec.formatCompression(txn.getRequestSize(), txn.getRequestBodyLength()));
                } catch (ContentEncodingException | UnsupportedContentEncodingException ignored) {
                    writer.appendNull();
                }
            } else {
                writer.appendNull();
            }
            if (txn.getResponseContentEncoding() != null) {
                try {
                    writer.append(contentCodec.formatCompression(txn.getResponseSize(), txn.getResponseBodyLength()));
                } catch (ContentEncodingException | UnsupportedContentEncodingException ignored) {
                    writer.appendNull();
                }
            } else {
                writer.appendNull();
            }
            writer.endRecord();
        }
        // Closing the writer is the only step that flushes the buffered rows; without it output
        // may be lost.
        writer.close();
    }

    /**
     * Missing dates are passed to the writer as null, the same value the other empty cells use.
     */
    private Object formatDate(Date date) {
        return (date != null) ? dateFormat.format(date) : null;
    }
}
