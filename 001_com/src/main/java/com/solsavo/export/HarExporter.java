/*
 * Writes a collector's exchanges to a stream as a UTF-8 HAR 1.2 JSON document: a root object
 * holding log, whose entries array gets one object per exchange, sorted by
 * TransactionDateComparator. exportToStream writes each entry inline (request, response with its
 * content, cache, timings) and leaves three repeated shapes to static helpers: writeParams for
 * query and form parameters, writeNameValues for headers and writeCookies for cookie headers. Each
 * helper writes one complete JSON array, so it must be called right after its key. Exchanges with
 * no start or end time are left out, and JSON errors surface as IOException.
 */
package com.solsavo.export;

import com.solsavo.CharlesContext;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.lib.multipart.MultipartBody;
import com.solsavo.lib.css.MultipartPart;
import com.solsavo.model.ConnectionCollector;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.TransactionDateComparator;
import com.solsavo.model.TransactionTimings;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.lib.cookies.Cookie;
import com.xk72.proxy.lib.cookies.SetCookie;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONWriter;

/**
 * Exports a {@link ConnectionCollector} into the HAR format (version 1.2).
 */
public class HarExporter extends AbstractExporter {

    @Override
    public final String getFormatName() {
        return "har";
    }

    @Override
    @SneakyThrows
    public final void exportToStream(ConnectionCollector connectionCollector,
                                     OutputStream outputStream) {
        List<RecordedExchange> exchanges = connectionCollector.getConnections();
        Collections.sort(exchanges, new TransactionDateComparator());
        // Closing this writer at the end of the block flushes the JSON and closes the caller's
        // stream as well.
        try (OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8")) {
            JSONWriter writer = new JSONWriter(osw);

            try {
                // JSONWriter checks that object, array, key and value calls nest correctly and
                // throws JSONException otherwise, so every object() and array() below must stay
                // paired with its end call on every path, including the optional fields.
                writer.object();

                writer.key("log");
                writer.object();

                writer
                        .key("version").value("1.2");
                // The creator name is a fixed string and its version is read from the application
                // context at export time.
                writer
                        .key("creator")
                        .object()
                        .key("name").value("Charles Proxy")
                        .key("version").value(CharlesContext.getInstance().getVersionName())
                        .endObject();

                writer.key("entries");
                writer.array();

                for (RecordedExchange tx : exchanges) {

                    // startedDateTime below calls getTimestamp().toInstant() with no further
                    // check, so this test also keeps that line from failing on a missing
                    // timestamp.
                    if (tx.getTimestamp() == null || tx.getEndTime2() == null) {
                        // Skip transactions without a start or end time
                        continue;
                    }

                    writer.object();

                    // The instant is shifted into the JVM's default zone before formatting, so the
                    // text carries the local offset, ending for example in +02:00, or in Z when
                    // the offset is zero.
                    writer.key("startedDateTime").value(
                            DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(tx.getTimestamp().toInstant().atZone(ZoneId.systemDefault()))
                    );

                    // Total time falls back to 0 when it can't be worked out, unlike the per-phase
                    // timings further down, which fall back to -1.
                    writer.key("time").value(TransactionTimings.getTotalTime(tx, 0L));

                    writer.key("request");
                    writer.object();
                    writer.key("method").value(tx.getMethod());
                    writer.key("url").value(tx.getUrl());
                    writer.key("httpVersion").value(tx.getProtocolVersion());

                    // writeCookies parses both Cookie and Set-Cookie lines from whatever fields it
                    // is given, so the same helper serves the request here and the response below.
                    writer.key("cookies");
                    writeCookies(tx.getRequestHeader(), writer);

                    writer.key("headers");
                    writeNameValues(tx.getRequestHeader(), writer);

                    // The queryString key is written on both branches so every entry has an array,
                    // empty when the exchange has no query.
                    if (tx.getQuery() != null) {
                        writer.key("queryString");

                        // The parser is built from the whole exchange through fromMessage rather
                        // than from the query text checked above.
                        UrlEncodedParser query = UrlEncodedParser.fromMessage(tx);
                        writeParams(query, writer);
                    } else {
                        writer.key("queryString");
                        writer.array();
                        writer.endArray();
                    }

                    // postData appears only when there is a request body; with a null request
                    // header the object is written with no fields inside it.
                    if (tx.hasRequestBody()) {
                        writer.key("postData");

                        writer.object();

                        if (tx.getRequestHeader() != null) {
                            writer.key("mimeType").value(BodyTextDecoder.getMimeType(tx.getRequestHeader()));

                            // Form bodies take the first branch, multipart bodies the second, and
                            // any other body is written as plain text; form text is split using
                            // the charset named in the request header.
                            if (UrlEncodedParser.isFormUrlEncoded(tx.getRequestHeader())) {
                                UrlEncodedParser params = new UrlEncodedParser(
                                        tx.getRequestText(),
                                        BodyTextDecoder.getCharset(tx.getRequestHeader())
                                );

                                writer.key("params");
                                writeParams(params, writer);

                            } else if (MultipartBody.isMultipart(tx.getRequestHeader())) {
                                try {
                                    // Each part becomes a params object with a name, an optional
                                    // contentType and fileName, and a value.
                                    MultipartBody body =
                                            new MultipartBody(
                                                    tx.getDecodedRequestStream(),
                                                    BodyTextDecoder.getMimeType(tx.getRequestHeader())
                                            );
                                    writer.key("params");
                                    writer.array();
                                    int count = body.getPartCount();
                                    for (int i = 0; i < count; i++) {
                                        writer.object();
                                        MultipartPart part = body.getPart(i);
                                        writer.key("name").value(part.getName());
                                        if (part.getContentType() != null) {
                                            writer.key("contentType").value(part.getContentType());
                                        }
                                        if (part.getFileName() != null) {
                                            writer.key("fileName").value(part.getFileName());
                                        }
                                        String value;
                                        // Parts with no content type or a text/plain one are
                                        // decoded as text, using the charset from the part's
                                        // content type or UTF-8 when none is found; every other
                                        // part, such as image/png, is written as Base64 so binary
                                        // bytes survive in JSON.
                                        if (part.getContentType() == null ||
                                                part.getContentType().startsWith("text/plain")) {
                                            String characterSet = BodyTextDecoder.getCharset(part.getContentType());
                                            if (characterSet == null) {
                                                characterSet = "UTF-8";
                                            }
                                            // The cast relies on getData returning a byte array
                                            // for every part; any other type throws
                                            // ClassCastException here.
                                            value = new String((byte[]) part.getData(), Charset.forName(characterSet));
                                        } else {
                                            value = Base64.getEncoder().encodeToString((byte[])part.getData());
                                        }
                                        writer.key("value").value(value);
                                        writer.endObject();
                                    }
                                    writer.endArray();
                                } catch (IOException e) {
                                }

                            } else {
                                writer.key("text").value(tx.getRequestText());
                            }
                        }

                        writer.endObject();
                    }

                    writer.key("headersSize").value(tx.getRequestHeaderSize());
                    writer.key("bodySize").value(tx.getRequestSize2());

                    writer.endObject(); // request

                    writer.key("response");
                    writer.object();

                    // Keys starting with an underscore are custom fields, which HAR allows beside
                    // its standard names.
                    writer.key("_charlesStatus").value(tx.getCharlesStatus());

                    writer.key("status").value(tx.getHttpStatus());

                    // Only HttpFields can supply a status description; any other header type, or a
                    // ProxyException while reading it, writes an explicit null so the statusText
                    // key is always present.
                    if (tx.getResponseHeader() instanceof HttpFields) {
                        try {
                            String statusText = ((HttpFields) tx.getResponseHeader()).getResponseStatusDescription();
                            writer.key("statusText").value(statusText);
                        } catch (ProxyException e) {
                            writer.key("statusText").value(null);
                        }
                    } else {
                        writer.key("statusText").value(null);
                    }

                    // A missing response version becomes an empty string rather than null.
                    writer.key("httpVersion").value(tx.getHttpVersion() != null ? tx.getHttpVersion() : "");

                    writer.key("cookies");
                    writeCookies(tx.getResponseHeader(), writer);

                    writer.key("headers");
                    writeNameValues(tx.getResponseHeader(), writer);

                    writer.key("content");
                    writer.object();

                    // compression is how many more bytes getResponseBodySize reports than
                    // getResponseSize2: 10000 and 2500 give 7500, while equal sizes, or a larger
                    // second value, give zero or less and the field is left out.
                    writer.key("size").value(tx.getResponseBodySize());

                    long compression = tx.getResponseBodySize() - tx.getResponseSize2();
                    if (compression > 0) {
                        writer.key("compression").value(compression);
                    }

                    if (tx.getResponseHeader() != null) {
                        String mimeType = BodyTextDecoder.getMimeType(tx.getResponseHeader());
                        writer.key("mimeType").value(mimeType);
                    } else {
                        writer.key("mimeType").value(null);
                    }

                    // Only content types beginning with text/ are written as text; a missing type
                    // or one like application/json goes through the Base64 branch, tagged with
                    // encoding base64 and built from the decoded body bytes.
                    if (tx.hasResponseBody()) {
                        String contentType = BodyTextDecoder.getContentType(tx.getResponseHeader());

                        if (contentType == null || !contentType.startsWith("text/")) {
                            // Write as base64
                            try {
                                writer
                                        .key("text").value(Base64.getEncoder().encodeToString(tx.getDecodedResponseBody()))
                                        .key("encoding").value("base64");
                            } catch (IOException e) {
                                throw e;
                            }
                        } else {
                            writer.key("text").value(tx.getResponseText());
                        }
                    }

                    writer.endObject();

                    // redirectURL comes from the Location response header and is null, not
                    // omitted, when there is none.
                    if (tx.getResponseHeader() != null && tx.getResponseHeader().get("Location") != null) {
                        writer.key("redirectURL").value(tx.getResponseHeader().get("Location"));
                    } else {
                        writer.key("redirectURL").value(null);
                    }

                    writer.key("headersSize").value(tx.getResponseHeaderSize());
                    writer.key("bodySize").value(tx.getResponseSize2());

                    // The exception is written as the custom _error field only when one was
                    // recorded.
                    if (tx.getException() != null) {
                        writer.key("_error").value(tx.getException());
                    }

                    writer.endObject();

                    if (tx.getRemoteAddress() != null) {
                        writer.key("serverIPAddress").value(tx.getRemoteAddress().getHostAddress());
                    }

                    if (tx.getNotes() != null) {
                        writer.key("comment").value(tx.getNotes());
                    }

                    // cache is always written as an empty object.
                    writer.key("cache").object().endObject();

                    writer.key("timings");
                    writer.object();

                    // Unknown phases become -1. connect adds the SSL duration to the connect
                    // duration, so a connect of 40 and ssl of 25 give connect 65 and ssl 25; with
                    // no connect duration connect is -1 even when ssl is known.
                    writer.key("dns").value(tx.getDnsDuration() != null ? tx.getDnsDuration() : -1L);
                    writer.key("connect").value(tx.getConnectDuration() != null ?
                            tx.getConnectDuration()
                                    + (tx.getSslDuration() != null ? tx.getSslDuration() : 0L)
                            : -1L
                    );
                    writer.key("ssl").value(tx.getSslDuration() != null ? tx.getSslDuration() : -1L);

                    // send, wait and receive come from TransactionTimings with -1 passed as the
                    // fallback, the same marker used for the phases above.
                    writer.key("send").value(TransactionTimings.getRequestTime(tx, -1L));
                    writer.key("wait").value(TransactionTimings.getResponseTime(tx, -1L));
                    writer.key("receive").value(TransactionTimings.getReceiveTime(tx, -1L));

                    writer.endObject();

                    writer.endObject();
                }

                // Closes entries, then log, then the root object; the order must mirror the
                // opening calls.
                writer.endArray();

                writer.endObject();
                writer.endObject();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Writes an array of name/value objects in parser order, and a null parameter value becomes an
     * empty string so value is always a string. Unlike the other two helpers it has no null check,
     * so params must not be null.
     */
    private static void writeParams(UrlEncodedParser params, JSONWriter writer) {
        writer.array();
        int count = params.getParameterCount();
        for (int i = 0; i < count; i++) {
            writer.object();

            writer.key("name").value(params.getParameterName(i));

            String value = params.getParameterValue(i);
            writer.key("value").value(value != null ? value : "");

            writer.endObject();
        }
        writer.endArray();
    }

    /**
     * Writes each header field as its own name/value object by index, so repeated headers stay
     * separate and in order; null fields give an empty array.
     */
    private static void writeNameValues(Fields fields, JSONWriter writer) {
        writer.array();

        if (fields != null) {
            int count = fields.getFieldCount();
            for (int i = 0; i < count; i++) {
                writer.object();
                writer.key("name").value(fields.getFieldName(i));
                writer.key("value").value(fields.getFieldValue(i));
                writer.endObject();
            }
        }

        writer.endArray();
    }

    /**
     * Cookie entries are written first, then Set-Cookie entries with their attributes and the
     * custom _maxAge, both parsed from the same fields; null fields give an empty array.
     */
    private static void writeCookies(Fields fields, JSONWriter writer) {
        writer.array();

        if (fields != null) {
            for (Cookie cookie : Cookie.parseCookies(fields)) {
                writer.object();
                writer.key("name").value(cookie.getName());
                writer.key("value").value(cookie.getValue());
                writer.endObject();
            }

            for (SetCookie cookie : SetCookie.parseSetCookies(fields)) {
                writer.object();
                writer.key("name").value(cookie.getName());
                writer.key("value").value(cookie.getValue());
                writer.key("path").value(cookie.getPath());
                writer.key("domain").value(cookie.getDomain());
                writer.key("expires").value(cookie.getExpires());
                writer.key("httpOnly").value(cookie.isHttpOnly());
                writer.key("secure").value(cookie.isSecure());
                writer.key("comment").value(cookie.getComment());
                writer.key("_maxAge").value(cookie.getMaxAge());
                writer.endObject();
            }
        }

        writer.endArray();
    }
}
