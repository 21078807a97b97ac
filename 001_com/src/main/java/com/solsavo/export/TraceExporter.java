/*
 * Writes recorded exchanges as the line-based trace text that the trace importer reads. The
 * collector's list is sorted by date, then a header with version and generator lines and a blank
 * line is written, followed by each exchange's fields and a closing blank line. Simple fields go
 * out as "Name: value" through a UTF-8 PrintWriter; byte content is written as a block between
 * boundary lines straight to the underlying PrintStream. Both streams sit in instance fields, set
 * anew by each exportToStream call.
 */
package com.solsavo.export;

import com.solsavo.CharlesContext;
import com.solsavo.model.ConnectionCollector;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.xk72.proxy.Fields;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.util.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceExporter extends AbstractExporter {

    /**
     * writer encodes text as UTF-8 into out, and block bytes go to out directly, so writer must be
     * flushed before any raw write.
     */
    private PrintStream out;
    private PrintWriter writer;

    @Override
    public final String getFormatName() {
        return "trace";
    }

    /**
     * Sorts the list returned by getConnections in place, then writes everything and closes the
     * caller's stream through out.
     */
    @Override
    public final void exportToStream(ConnectionCollector connectionCollector, OutputStream outputStream) throws IOException {
        // list
        List<RecordedExchange> list = connectionCollector.getConnections();

        // sort chronologically
        Collections.sort(list, new TransactionDateComparator());

        // open streams
        out = new PrintStream(outputStream, false);
        writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));

        // write version
        writeHeader("HTTP-Trace-Version", "1.0");

        // add generation comment
        final String charlesVersion = CharlesContext.getInstance().getVersionName();
        writeHeader("Generator", "Charles/" + charlesVersion);

        // blank
        writer.println();

        // write all transactions
        for (RecordedExchange ycx : list) {
            writeHeader("Method", ycx.getMethod());
            // Written before the header blocks; the importer reads it to choose HTTP/2 header
            // parsing for them.
            writeHeader("Protocol-Version", ycx.getProtocolVersion());
            writeHeader("Protocol", ycx.getProtocol());
            writeHeader("Host", ycx.getHost());
            // Port -1 is left out; int and boolean fields are always written, while null values of
            // other kinds are skipped.
            if (ycx.getPort() != -1) {
                writeIntHeader("Port", ycx.getPort());
            }
            writeHeader("File", ycx.getFile());
            writeAddressHeader("Remote-Address", ycx.getRemoteAddress());
            writeAddressHeader("Client-Address", ycx.getClientAddress());
            writeDateHeader("Start-Time", ycx.getTimestamp());
            writeLongHeader("DNS-Duration", ycx.getDnsDuration());
            writeLongHeader("Connect-Duration", ycx.getConnectDuration());
            writeDateHeader("Request-Begin-Time", ycx.getRequestBeginTime());
            writeDateHeader("Request-Time", ycx.getRequestCompleteTime());
            writeDateHeader("Response-Time", ycx.getResponseBeginTime());
            writeDateHeader("End-Time", ycx.getEndTime2());
            writeIntHeader("Request-Header-Size", ycx.getRequestHeaderSize());
            writeIntHeader("Response-Header-Size", ycx.getResponseHeaderSize());
            writeLongHeader("Request-Body-Size", ycx.getRequestSize2());
            writeLongHeader("Response-Body-Size", ycx.getResponseSize2());
            writeHeader("Exception", ycx.getException());
            writeBoolHeader("Request-Body-Decoded", ycx.isRequestBodyDecoded());
            writeBoolHeader("Response-Body-Decoded", ycx.isResponseBodyDecoded());
            writeFieldsHeader("Request-Header", ycx.getRequestHeader());
            writeFieldsHeader("Response-Header", ycx.getResponseHeader());
            writeBodyHeader("Request-Body", ycx.getRequestBody());
            writeBodyHeader("Response-Body", ycx.getRawResponseBody());

            writer.println();
        }

        // flush & close
        writer.flush();
        // Closing the PrintStream also closes the caller's output stream.
        out.close();
    }

    private void writeKey(String key) {
        writer.print(key);
        writer.print(": ");
    }

    private void writeHeader(String key, String value) {
        if (value != null) {
            writeKey(key);
            // Newlines become spaces so a value stays on one line; otherwise its remainder would
            // be read back as another field.
            value = TextUtils.sanitize(value);
            value = TextUtils.replace(value, "\n", " ");
            writer.println(value);
        }
    }

    private void writeIntHeader(String key, int value) {
        writeKey(key);
        writer.println(value);
    }

    private void writeLongHeader(String key, Long value) {
        if (value != null) {
            writeKey(key);
            writer.println(value);
        }
    }

    private void writeBoolHeader(String key, boolean value) {
        writeKey(key);
        writer.println(value);
    }

    private void writeDateHeader(String key, Date date) {
        if (date != null) {
            writeKey(key);
            writer.println(IsoDateUtil.format(date));
        }
    }

    private void writeAddressHeader(String key, InetAddress addr) {
        if (addr != null) {
            writeKey(key);
            writer.println(addr.getHostAddress());
        }
    }

    private void writeFieldsHeader(String key, Fields fields) throws IOException {
        if (fields != null) {
            writeBodyHeader(key, fields.toByteArray());
        }
    }

    private void writeBodyHeader(String key, byte[] body) throws IOException {
        if (body != null) {
            writer.print(key);
            // Block layout: "Key:<<MARKER", the raw bytes, a newline, then MARKER on its own line;
            // the extra newline keeps the marker at a line start even when the body lacks a final
            // newline.
            writer.print(":<<");

            // create boundary marker
            final String marker = makeBoundary(body);
            writer.println(marker);

            // Pending text must reach out before the raw bytes, or the bytes would land ahead of
            // the marker line.
            writer.flush();
            out.write(body);

            // write ending marker
            writer.println();
            writer.println(marker);
        }
    }

    /**
     * Starts from "--EOF-", the current time in milliseconds and a dash, then appends a random
     * digit 0-9 while the marker still occurs in the body; e.g. a body containing "--EOF-<ms>-"
     * makes it "--EOF-<ms>-4", tested again. Latin-1 maps each byte to one char, so the search
     * sees every byte, and the importer cannot end the block early.
     */
    private static String makeBoundary(byte[] body) {
        // convert body to latin one, then generate boundary marker
        final String latinString = HttpHeaderInputStream.fromLatin1Bytes(body);
        final StringBuffer marker = new StringBuffer(60);
        marker.append("--EOF-");
        marker.append(System.currentTimeMillis());
        marker.append('-');
        while (latinString.indexOf(marker.toString()) != -1) {
            marker.append((int) (java.lang.Math.random() * 10));
        }
        return marker.toString();
    }
}
