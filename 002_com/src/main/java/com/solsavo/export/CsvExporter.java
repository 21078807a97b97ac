/*
 * Exports collected transactions as comma-separated text, with one header row and then one row per
 * transaction in HierarchyComparator order. Each row is written cell by cell through
 * CommaCsvWriter, in the same column order as the header. Values that are absent, such as a
 * missing header, a negative port or a zero handshake size, become writeNull or an empty string.
 * Output goes through a PrintWriter, whose error flag is checked at the end so that write failures
 * surface as an IOException.
 */
package com.solsavo.export;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionTimings;
import com.xk72.stream.CommaCsvWriter;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CsvExporter extends AbstractSessionExporter {

    /**
     * One SimpleDateFormat serves every date cell of every call, and it keeps mutable state
     * between format calls, so one exporter instance should not run write on two threads at once.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    /**
     * Obtained once when the exporter is created and reused for both compression cells of every
     * row.
     */
    private final ConfiguredFormatter contentCodec = ConfiguredFormatter.current();

    @Override
    public final String getFormatName() {
        return "csv";
    }

    @Override
    public final void write(TransactionCollector transactionCollector, OutputStream out) throws IOException {
        List<com.solsavo.model.TransactionRecord> transactions;
        // Collections.sort reorders, in place, whatever list getTransactions returns, so rows come
        // out in HierarchyComparator order.
        Collections.sort(transactions = transactionCollector.getTransactions(), new HierarchyComparator());

        // PrintWriter does not throw on write errors; it only sets a flag, which is why the method
        // ends with checkError. Neither writer is closed, so out stays open for the caller.
        final PrintWriter printWriter = new PrintWriter(out);
        CommaCsvWriter w = new CommaCsvWriter(printWriter);

        // The header has 33 columns, so each row below must write exactly 33 values in this order,
        // or cells shift under the wrong headings.
        w.writeValue("URL");
        w.writeValue("Status");
        w.writeValue("Response Code");
        w.writeValue("Protocol");
        w.writeValue("Method");
        w.writeValue("Content-Type");
        w.writeValue("Client Address");
        w.writeValue("Client Port");
        w.writeValue("Remote Address");
        w.writeValue("Remote Port");
        w.writeValue("Exception");
        w.writeValue("Request Start Time");
        w.writeValue("Request End Time");
        w.writeValue("Response Start Time");
        w.writeValue("Response End Time");
        w.writeValue("Duration (ms)");
        w.writeValue("DNS Duration (ms)");
        w.writeValue("Connect Duration (ms)");
        w.writeValue("SSL Duration (ms)");
        w.writeValue("Request Duration (ms)");
        w.writeValue("Response Duration (ms)");
        w.writeValue("Latency (ms)");
        w.writeValue("Speed (KB/s)");
        w.writeValue("Request Speed (KB/s)");
        w.writeValue("Response Speed (KB/s)");
        w.writeValue("Request Handshake Size (bytes)");
        w.writeValue("Request Header Size (bytes)");
        w.writeValue("Request Body Size (bytes)");
        w.writeValue("Response Handshake Size (bytes)");
        w.writeValue("Response Header Size (bytes)");
        w.writeValue("Response Body Size (bytes)");
        w.writeValue("Request Compression");
        w.writeValue("Response Compression");

        w.endRecord();

        for (com.solsavo.model.TransactionRecord transaction : transactions) {
            w.writeValue(transaction.getUrlString());
            w.writeValue(transaction.getStatus());
            w.writeValue(transaction.getResponseStatus2());
            w.writeValue(transaction.getProtocol());
            w.writeValue(transaction.getMethod());

            // Content-Type is left empty both when no response header was captured and when the
            // header carries no content type.
            if (transaction.getResponseHeader() != null) {
                String contentType;
                if ((contentType = ContentTypes.getContentType(transaction.getResponseHeader())) != null) {
                    w.writeValue(contentType);
                } else {
                    w.writeNull();
                }
            } else {
                w.writeNull();
            }

            // A missing address becomes an empty string, and so does a negative port such as -1,
            // so unknown endpoints show as blank cells.
            w.writeValue(transaction.getClientAddress() != null ? transaction.getClientAddress().toString() : "");
            w.writeValue(transaction.getClientPort() < 0 ? "" : String.valueOf(transaction.getClientPort()));
            w.writeValue(transaction.getRemoteAddress() != null ? transaction.getRemoteAddress().toString() : "");
            w.writeValue(transaction.getActualPort() < 0 ? "" : String.valueOf(transaction.getActualPort()));

            if (transaction.getException() != null) {
                w.writeValue(transaction.getException());
            } else {
                w.writeNull();
            }

            // Times use the pattern dd MMM yyyy HH:mm:ss in the JVM's default zone and locale; a
            // missing time passes null to writeValue.
            w.writeValue(formatDate(transaction.getStartTime()));
            w.writeValue(formatDate(transaction.getRequestCompleteTime()));
            w.writeValue(formatDate(transaction.getResponseBeginTime()));
            w.writeValue(formatDate(transaction.getEndTime()));

            w.writeValue(TransactionTimings.getTotalTime(transaction, null));

            w.writeValue(transaction.getDnsDuration());
            w.writeValue(transaction.getConnectDuration());
            w.writeValue(transaction.getSslDuration());

            w.writeValue(TransactionTimings.getRequestTime(transaction, null));
            w.writeValue(TransactionTimings.getTimeAfterResponse(transaction, null));
            w.writeValue(TransactionTimings.getResponseTime(transaction, null));

            Long speed;
            if ((speed = TransactionTimings.getTotalRate(transaction)) != null) {
                // The rate is divided by 1000 as a float for the KB/s column, so 2500 becomes 2.5;
                // a null rate gives an empty cell.
                w.writeValue(speed / 1000F);
            } else {
                w.writeNull();
            }

            if ((speed = TransactionTimings.getResponseRate(transaction)) != null) {
                w.writeValue(speed / 1000F);
            } else {
                w.writeNull();
            }

            if ((speed = TransactionTimings.getRequestRate(transaction)) != null) {
                w.writeValue(speed / 1000F);
            } else {
                w.writeNull();
            }

            // A handshake size of zero or less counts as not recorded and is written as empty.
            if (transaction.getRequestHandshakeSize() > 0) {
                w.writeValue(transaction.getRequestHandshakeSize());
            } else {
                w.writeNull();
            }

            // Header and body sizes are written only when a header object exists or a body is
            // present, so a missing part shows as empty rather than as a size.
            if (transaction.getRequestHeader() != null) {
                w.writeValue(transaction.getRequestHeaderSize());
            } else {
                w.writeNull();
            }

            if (transaction.hasRequestBody()) {
                w.writeValue(transaction.getRequestSize());
            } else {
                w.writeNull();
            }

            if (transaction.getResponseHandshakeSize() > 0) {
                w.writeValue(transaction.getResponseHandshakeSize());
            
            } else {
                w.writeNull();
            }

            if (transaction.getResponseHeader() != null) {
                w.writeValue(transaction.getResponseHeaderSize());
            } else {
                w.writeNull();
            }

            if (transaction.hasResponseBody()) {
                w.writeValue(transaction.getResponseSize());
            } else {
                w.writeNull();
            }

            // Compression is reported only for a body that has a content encoding. If
            // formatCompression raises an encoding exception the cell is left empty, so one bad
            // body does not stop the export.
            if (transaction.getRequestContentEncoding() != null) {
                try {
                    w.writeValue(contentCodec.formatCompression(transaction.getRequestSize(), transaction.getRequestBodyLength()));
                } catch (ContentEncodingException | UnsupportedContentEncodingException ex) {
                    w.writeNull();
                }
            } else {
                w.writeNull();
            }

            if (transaction.getResponseContentEncoding() != null) {
                try {
                    w.writeValue(contentCodec.formatCompression(transaction.getResponseSize(), transaction.getResponseBodyLength()));
                } catch (ContentEncodingException | UnsupportedContentEncodingException ex) {
                    w.writeNull();
                }
            } else {
                w.writeNull();
            }

            w.endRecord();
        }

        // Flushing pushes the buffered rows to out; checkError then turns any error the
        // PrintWriter held back during writing into an IOException.
        printWriter.flush();
        if (printWriter.checkError()) {
            throw new IOException("Failed to write CSV export");
        }
    }

    private Object formatDate(Date date) {
        if (date != null) {
            return dateFormat.format(date);
        } 

        return null;
    }

}
