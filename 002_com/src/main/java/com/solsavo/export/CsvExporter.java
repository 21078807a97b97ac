package com.solsavo.export;

import com.solsavo.lib.ByteSizeFormatter;
import com.solsavo.model.HierarchyComparator;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.TransactionTimings;
import com.xk72.csv.CsvWriter;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CsvExporter extends AbstractSessionExporter {

    /**
     * SimpleDateFormat is not thread-safe, so one exporter instance must not write from several
     * threads at once. The time uses 24-hour form and the default time zone, with no zone shown.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    private final ByteSizeFormatter contentCodec = ByteSizeFormatter.getInstance();

    @Override
    public final String getFormatName() {
        return "csv";
    }

    @Override
    public final void write(TransactionCollector transactionCollector, OutputStream out) {
        List<com.solsavo.model.TransactionRecord> transactions;
        // The list returned by the collector is sorted in place into HierarchyComparator order.
        Collections.sort(transactions = transactionCollector.getTransactions(), new HierarchyComparator());

        // The header row has 33 columns. Every record below must write exactly one field per
        // column, in the same order. Missing values use writeEmptyField so the columns stay
        // aligned.
        CsvWriter w = new CsvWriter(new PrintWriter(out));

        w.writeField("URL");
        w.writeField("Status");
        w.writeField("Response Code");
        w.writeField("Protocol");
        w.writeField("Method");
        w.writeField("Content-Type");
        w.writeField("Client Address");
        w.writeField("Client Port");
        w.writeField("Remote Address");
        w.writeField("Remote Port");
        w.writeField("Exception");
        w.writeField("Request Start Time");
        w.writeField("Request End Time");
        w.writeField("Response Start Time");
        w.writeField("Response End Time");
        w.writeField("Duration (ms)");
        w.writeField("DNS Duration (ms)");
        w.writeField("Connect Duration (ms)");
        w.writeField("SSL Duration (ms)");
        w.writeField("Request Duration (ms)");
        w.writeField("Response Duration (ms)");
        w.writeField("Latency (ms)");
        w.writeField("Speed (KB/s)");
        w.writeField("Request Speed (KB/s)");
        w.writeField("Response Speed (KB/s)");
        w.writeField("Request Handshake Size (bytes)");
        w.writeField("Request Header Size (bytes)");
        w.writeField("Request Body Size (bytes)");
        w.writeField("Response Handshake Size (bytes)");
        w.writeField("Response Header Size (bytes)");
        w.writeField("Response Body Size (bytes)");
        w.writeField("Request Compression");
        w.writeField("Response Compression");

        w.endRecord();

        for (com.solsavo.model.TransactionRecord transaction : transactions) {
            w.writeField(transaction.getUrlString());
            w.writeField(transaction.getStatus());
            w.writeField(transaction.getResponseStatus2());
            w.writeField(transaction.getProtocol());
            w.writeField(transaction.getMethod());

            if (transaction.getResponseHeader() != null) {
                String contentType;
                if ((contentType = ContentTypes.getContentType(transaction.getResponseHeader())) != null) {
                    w.writeField(contentType);
                } else {
                    w.writeEmptyField();
                }
            } else {
                w.writeEmptyField();
            }

            w.writeField(transaction.getClientAddress() != null ? transaction.getClientAddress().toString() : "");
            // A negative port means unknown and is written as an empty cell.
            w.writeField(transaction.getClientPort() < 0 ? "" : String.valueOf(transaction.getClientPort()));
            w.writeField(transaction.getRemoteAddress() != null ? transaction.getRemoteAddress().toString() : "");
            w.writeField(transaction.getActualPort() < 0 ? "" : String.valueOf(transaction.getActualPort()));

            if (transaction.getException() != null) {
                w.writeField(transaction.getException());
            } else {
                w.writeEmptyField();
            }

            w.writeField(formatDate(transaction.getStartTime()));
            w.writeField(formatDate(transaction.getRequestCompleteTime()));
            w.writeField(formatDate(transaction.getResponseBeginTime()));
            w.writeField(formatDate(transaction.getEndTime()));

            w.writeField(TransactionTimings.getDuration(transaction, null));

            w.writeField(transaction.getDnsDuration());
            w.writeField(transaction.getConnectDuration());
            w.writeField(transaction.getSslDuration());

            w.writeField(TransactionTimings.getRequestDuration(transaction, null));
            w.writeField(TransactionTimings.getResponseDuration(transaction, null));
            w.writeField(TransactionTimings.getLatency(transaction, null));

            Long speed;
            if ((speed = TransactionTimings.getSpeed(transaction)) != null) {
                // Dividing by 1000 gives the KB/s heading. For example, 25600 becomes 25.6.
                w.writeField(speed / 1000F);
            } else {
                w.writeEmptyField();
            }

            if ((speed = TransactionTimings.getRequestSpeed(transaction)) != null) {
                w.writeField(speed / 1000F);
            } else {
                w.writeEmptyField();
            }

            if ((speed = TransactionTimings.getResponseSpeed(transaction)) != null) {
                w.writeField(speed / 1000F);
            } else {
                w.writeEmptyField();
            }

            // A handshake size of zero or less is treated as absent.
            if (transaction.getRequestHandshakeSize() > 0) {
                w.writeField(transaction.getRequestHandshakeSize());
            } else {
                w.writeEmptyField();
            }

            // Header and body sizes are only written when the matching headers or body exist.
            if (transaction.getRequestHeader() != null) {
                w.writeField(transaction.getRequestHeaderSize());
            } else {
                w.writeEmptyField();
            }

            if (transaction.hasRequestBody()) {
                w.writeField(transaction.getRequestSize());
            } else {
                w.writeEmptyField();
            }

            if (transaction.getResponseHandshakeSize() > 0) {
                w.writeField(transaction.getResponseHandshakeSize());
            
            } else {
                w.writeEmptyField();
            }

            if (transaction.getResponseHeader() != null) {
                w.writeField(transaction.getResponseHeaderSize());
            } else {
                w.writeEmptyField();
            }

            if (transaction.hasResponseBody()) {
                w.writeField(transaction.getResponseSize());
            } else {
                w.writeEmptyField();
            }

            // The compression cell is filled only when a content encoding is set. Encoding errors
            // leave the cell empty instead of stopping the export.
            if (transaction.getRequestContentEncoding() != null) {
                try {
                    w.writeField(contentCodec.formatCompression(transaction.getRequestSize(), transaction.getRequestBodyLength()));
                } catch (ContentEncodingException | UnsupportedContentEncodingException ex) {
                    w.writeEmptyField();
                }
            } else {
                w.writeEmptyField();
            }

            if (transaction.getResponseContentEncoding() != null) {
                try {
                    w.writeField(contentCodec.formatCompression(transaction.getResponseSize(), transaction.getResponseBodyLength()));
                } catch (ContentEncodingException | UnsupportedContentEncodingException ex) {
                    w.writeEmptyField();
                }
            } else {
                w.writeEmptyField();
            }

            w.endRecord();
        }

        // The stream is flushed but not closed, so out stays open for the caller.
        w.flush();
    }

    /**
     * A null date stays null instead of being formatted.
     */
    private Object formatDate(Date date) {
        if (date != null) {
            return dateFormat.format(date);
        } 

        return null;
    }

}
