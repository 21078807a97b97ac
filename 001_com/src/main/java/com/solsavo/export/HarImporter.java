/*
 * Imports an HTTP Archive (HAR) JSON file by streaming through it with a NullSafeJsonReader and
 * adding one RecordedExchange per entry to a Session2. read walks log, then entries, and fills
 * each exchange from the entry's fields. Request bodies go to readPostData, responses to
 * readResponse and readContent, and header arrays to readHeaders. Keys it does not use inside
 * these objects are consumed with skipValue, so the reader stays aligned with the JSON structure.
 * Header lists are first kept as plain Fields and are rebuilt as HttpFields or Http2Fields, with a
 * request line or response status, only once the object holding them is fully read; timings are
 * applied through a TimeShifter after the entry closes.
 */
package com.solsavo.export;

import com.solsavo.lib.FormDataBuilder;
import com.solsavo.lib.FormUrlEncodedBody;
import com.solsavo.lib.UrlEncoding;
import com.solsavo.lib.css.MultipartBody;
import com.solsavo.lib.css.MultipartBody2;
import com.solsavo.lib.css.MultipartPart;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.util2.NullSafeJsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;

import lombok.SneakyThrows;
import org.eclipse.jdt.annotation.NonNull;

/**
 * Holds no fields: each read call keeps its per-entry state in locals, and every helper is static
 * and uses only its arguments.
 */
public final class HarImporter implements SessionImporter {

    @Override
    @SneakyThrows
    public final @NonNull Session2 read(File file, Session2 session) {
        if (session == null) {
            session = new Session2();
        }
        // Try-with-resources closes the reader whether parsing finishes or throws.
        try (NullSafeJsonReader reader = new NullSafeJsonReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("log".equals(name)) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String name2 = reader.nextName();
                        // Only entries are imported from log; version is skipped, and every
                        // creator field is read and discarded.
                        if ("version".equals(name2)) {
                            reader.skipValue();
                        } else if ("creator".equals(name2)) {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                reader.nextName();
                                reader.skipValue();
                            }
                            reader.endObject();
                        } else if ("entries".equals(name2)) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                // Each entry starts as COMPLETE; a custom status in its response
                                // can later replace or clear that status.
                                RecordedExchange ex = new RecordedExchange();
                                ex.setStatus(ProxyEventStatus.COMPLETE);
                                // Both are per entry. fallbackTime holds the total time when time
                                // arrives before startedDateTime, because JSON object keys may
                                // come in any order; timeShifter waits until the whole entry is
                                // read.
                                TimeShifter timeShifter = null;
                                Long fallbackTime = null;
                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String name4 = reader.nextName();
                                    if ("startedDateTime".equals(name4)) {
                                        try {
                                            // The start time also seeds the request begin time. A
                                            // bad date becomes an unchecked JsonParseException
                                            // that carries the parse error as its cause.
                                            ex.setStartTime(parseDate(reader.nextString()));
                                            ex.setRequestBeginTime(ex.getTimestamp());
                                        } catch (ParseException pe) {
                                            throw new JsonParseException(pe.getMessage(), pe);
                                        }
                                        // Completes a deferred end time: with time 250.4 read
                                        // first, fallbackTime is 250 and the end time is start
                                        // plus 250 ms.
                                        if (fallbackTime != null) {
                                            ex.setEndTime(new Date(ex.getTimestamp().getTime() + fallbackTime));
                                        }
                                    } else if ("time".equals(name4)) {
                                        // HAR times are fractional milliseconds, and rounding
                                        // gives whole ones, so 12.6 becomes 13; the end time is
                                        // set now only if the start is already known.
                                        long time = Math.round(reader.nextDouble());
                                        if (ex.getTimestamp() != null) {
                                            ex.setEndTime(new Date(ex.getTimestamp().getTime() + time));
                                        } else {
                                            fallbackTime = time;
                                        }
                                    } else if ("request".equals(name4)) {
                                        // Declared outside the loop so the header rebuild below
                                        // can still use the version after the request object is
                                        // closed.
                                        String httpVersion = null;
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String name5 = reader.nextName();
                                            if ("method".equals(name5)) {
                                                ex.setMethod(reader.nextStringOrNull());
                                            } else if ("headers".equals(name5)) {
                                                ex.setRequestHeader(readHeaders(reader));
                                            } else if ("headersSize".equals(name5)) {
                                                // Negative sizes, such as the -1 HAR uses for
                                                // unknown, leave the stored size unset.
                                                int size = reader.nextIntOrDefault();
                                                if (size >= 0) {
                                                    ex.setRequestHeaderSize(size);
                                                }
                                            } else if ("bodySize".equals(name5)) {
                                                // Read as an int and widened to long; the same
                                                // negative rule applies.
                                                long size2 = reader.nextIntOrDefault();
                                                if (size2 >= 0) {
                                                    ex.setRequestSize(size2);
                                                }
                                            } else if ("url".equals(name5)) {
                                                // The raw URL string goes through UrlUtil.bOaB
                                                // before it is stored.
                                                ex.setUrl(UrlUtil.bOaB(reader.nextString()));
                                            } else if ("httpVersion".equals(name5)) {
                                                // Stored on the exchange so that readResponse can
                                                // fall back to it when the response gives no
                                                // version.
                                                httpVersion = normalizeHttpVersion(reader.nextStringOrNull());
                                                ex.setProtocolVersion(httpVersion);
                                            } else if ("queryString".equals(name5)) {
                                                // Rebuilds the query from the name/value pairs,
                                                // running each side through UrlEncoding.encode and
                                                // following each pair with an ampersand. Pairs a=1
                                                // and b=2 give
                                                // encode(a)=encode(1)&encode(b)=encode(2)&. An empty
                                                // array leaves the query null rather than empty.
                                                StringBuilder b = new StringBuilder();
                                                reader.beginArray();
                                                while (reader.hasNext()) {
                                                    String name6 = null;
                                                    String value = null;
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        String name7 = reader.nextName();
                                                        if ("name".equals(name7)) {
                                                            name6 = reader.nextString();
                                                        } else if ("value".equals(name7)) {
                                                            value = reader.nextString();
                                                        } else {
                                                            reader.skipValue();
                                                        }
                                                    }
                                                    reader.endObject();
                                                    b.append(UrlEncoding.encode(name6));
                                                    b.append('=');
                                                    b.append(UrlEncoding.encode(value));
                                                    b.append('&');
                                                }
                                                reader.endArray();
                                                String query;
                                                if (b.length() > 0) {
                                                    // drop the trailing '&'
                                                    b.setLength(b.length() - 1);
                                                    query = b.toString();
                                                } else {
                                                    query = null;
                                                }
                                                ex.setQuery(query);
                                            } else if ("postData".equals(name5)) {
                                                readPostData(reader, ex);
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                        // The rebuild needs method, ex.getFile() and the headers
                                        // together, so it waits until the request object is closed
                                        // and runs only when all three were found; otherwise the
                                        // plain Fields stay as read.
                                        if (ex.getMethod() != null && ex.getFile() != null && ex.getRequestHeader() != null) {
                                            Fields old = ex.getRequestHeader();
                                            HttpFields hdrs;
                                            // Only the normalized HTTP/2.0 string takes this
                                            // branch, so a value such as h2 falls to the HTTP/1
                                            // path.
                                            if ("HTTP/2.0".equalsIgnoreCase(httpVersion)) {
                                                Http2Fields http2Fields = new Http2Fields();
                                                hdrs = http2Fields;
                                                // pseudo-headers first, then the regular ones
                                                for (int i = 0; i < old.getFieldCount(); i++) {
                                                    String name8 = old.getFieldName(i);
                                                    if (name8.startsWith(":")) {
                                                        http2Fields.addField(name8, old.getFieldValue(i));
                                                    }
                                                }
                                                // Using two passes keeps the original relative order
                                                // inside each group.
                                                for (int i = 0; i < old.getFieldCount(); i++) {
                                                    String name9 = old.getFieldName(i);
                                                    if (!name9.startsWith(":")) {
                                                        http2Fields.addField(name9, old.getFieldValue(i));
                                                    }
                                                }
                                            } else {
                                                // HTTP/1 headers are copied and given a request line
                                                // built from method, ex.getFile() and the version,
                                                // which defaults to HTTP/1.1. With GET and a file of
                                                // /index.html, the line is GET /index.html HTTP/1.1.
                                                hdrs = new HttpFields();
                                                hdrs.concat(old);
                                                String version = httpVersion;
                                                if (version == null) {
                                                    version = "HTTP/1.1";
                                                }
                                                hdrs.setFirstLine(ex.getMethod() + " " + ex.getFile() + " " + version);
                                            }
                                            ex.setRequestHeader(hdrs);
                                        }
                                    } else if ("response".equals(name4)) {
                                        readResponse(reader, ex);
                                    } else if ("serverIPAddress".equals(name4)) {
                                        // InetAddress.getByName takes a literal address as it is
                                        // but does a DNS lookup for a host name, and an unknown
                                        // host throws.
                                        ex.setRemoteAddress(InetAddress.getByName(reader.nextString()));
                                    } else if ("comment".equals(name4)) {
                                        // Entry comments and response comments both append to the
                                        // same notes.
                                        ex.appendNotes(reader.nextString());
                                    } else if ("timings".equals(name4)) {
                                        // dns, connect and ssl are stored directly, while send,
                                        // wait and receive are only collected for the TimeShifter;
                                        // a -1 value comes back as null.
                                        Long sendTimeMs = null;
                                        Long waitTimeMs = null;
                                        Long receiveTimeMs = null;
                                        reader.beginObject();
                                        while (reader.hasNext()) {
                                            String name10 = reader.nextName();
                                            if ("dns".equals(name10)) {
                                                ex.setDnsDuration(readNullableLong(reader));
                                            } else if ("connect".equals(name10)) {
                                                ex.setConnectDuration(readNullableLong(reader));
                                            } else if ("ssl".equals(name10)) {
                                                ex.setSslDuration(readNullableLong(reader));
                                            } else if ("send".equals(name10)) {
                                                sendTimeMs = readNullableLong(reader);
                                            } else if ("wait".equals(name10)) {
                                                waitTimeMs = readNullableLong(reader);
                                            } else if ("receive".equals(name10)) {
                                                receiveTimeMs = readNullableLong(reader);
                                            } else {
                                                reader.skipValue();
                                            }
                                        }
                                        reader.endObject();
                                        // keep the SSL time out of the connect time
                                        if (ex.getConnectDuration() != null && ex.getSslDuration() != null) {
                                            ex.setConnectDuration(ex.getConnectDuration() - ex.getSslDuration());
                                        }
                                        // A TimeShifter is built whenever timings appears, even if
                                        // all three values are null.
                                        timeShifter = new TimeShifter(sendTimeMs, waitTimeMs, receiveTimeMs);
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                                // Shifting runs only after the entry's object is closed, so it
                                // sees the start and end times whatever order startedDateTime,
                                // time and timings came in.
                                if (timeShifter != null) {
                                    timeShifter.shift(ex);
                                }
                                // Every entry is added, even one with no request or no response.
                                session.addTransaction(ex);
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                }
            }
            reader.endObject();
            return session;
        }
    }

    /**
     * First tries an ISO-8601 date-time with a required offset, such as one ending in Z or +02:00.
     * It then tries a pattern with whole seconds and an RFC 822 zone such as +0200.
     * SimpleDateFormat.parse may stop before the end of the text, so trailing characters can be
     * ignored. When both fail, the ParseException carries the first parser's message and error
     * offset 0.
     */
    private static Date parseDate(String value) throws ParseException {
        try {
            return Date.from(OffsetDateTime.parse(value).toInstant());
        } catch (DateTimeParseException primary) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(value);
            } catch (ParseException alt) {
                throw new ParseException(primary.getMessage(), 0);
            }
        }
    }

    // -1 marks a timing that is not available
    private static Long readNullableLong(NullSafeJsonReader t) {
        // Rounding comes first, so any value from -1.5 up to but not including -0.5 counts as -1
        // and yields null, while other negatives such as -2 are returned unchanged.
        long time = Math.round(t.nextDouble());
        if (time == -1) {
            return null;
        }
        return time;
    }

    /**
     * Matches the three known versions ignoring case and returns their upper-case form, so
     * http/1.1 becomes HTTP/1.1; anything else, including null, comes back unchanged.
     */
    private static String normalizeHttpVersion(String version) {
        if ("HTTP/1.0".equalsIgnoreCase(version)) {
            return "HTTP/1.0";
        }
        if ("HTTP/1.1".equalsIgnoreCase(version)) {
            return "HTTP/1.1";
        }
        if ("HTTP/2.0".equalsIgnoreCase(version)) {
            return "HTTP/2.0";
        }
        return version;
    }

    /**
     * Fills response headers, status, sizes, body and error from the response object, then
     * rebuilds the headers once the object is closed. statusCode -1 marks a missing status, and
     * statusMessage and httpVersion stay null when absent.
     */
    private static void readResponse(NullSafeJsonReader reader, RecordedExchange ex) {
        int statusCode = -1;
        String statusMessage = null;
        String httpVersion = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The custom status is tried as an enum constant name, then through
            // RecordedExchange.parseStatus. If both reject it, the first IllegalArgumentException
            // is rethrown. A JSON null clears the status set when the entry started.
            if ("_charlesStatus".equals(name)) {
                String name2 = reader.nextStringOrNull();
                if (name2 != null) {
                    try {
                        ex.setStatus(ProxyEventStatus.valueOf(name2));
                    } catch (IllegalArgumentException primary) {
                        try {
                            ex.setStatus(RecordedExchange.parseStatus(name2));
                        } catch (IllegalArgumentException alt) {
                            throw primary;
                        }
                    }
                } else {
                    ex.setStatus((ProxyEventStatus) null);
                }
            } else if ("status".equals(name)) {
                statusCode = reader.nextIntOrDefault();
            } else if ("statusText".equals(name)) {
                // A null statusText is consumed so the reader moves on, leaving statusMessage
                // null, which later blocks the HTTP/1 status line.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else {
                    statusMessage = reader.nextString();
                }
            } else if ("httpVersion".equals(name)) {
                // Normalized the same way as the request version, so the HTTP/2.0 check below
                // matches either source.
                httpVersion = normalizeHttpVersion(reader.nextString());
            } else if ("headers".equals(name)) {
                ex.setResponseHeader(readHeaders(reader));
            } else if ("headersSize".equals(name)) {
                int size = reader.nextIntOrDefault();
                if (size >= 0) {
                    ex.setResponseHeaderSize(size);
                }
            } else if ("bodySize".equals(name)) {
                // Negative sizes leave the response size unset.
                int size2 = reader.nextIntOrDefault();
                if (size2 >= 0) {
                    ex.setResponseSize(size2);
                }
            } else if ("content".equals(name)) {
                readContent(reader, ex);
            } else if ("comment".equals(name)) {
                ex.appendNotes(reader.nextString());
            } else if ("_error".equals(name)) {
                // The error text, when not null, is stored as the exchange's exception.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                } else {
                    ex.setException(reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // Falls back to the request's version, which is set only when the entry's request object
        // came before its response.
        if (httpVersion == null) {
            httpVersion = ex.getProtocolVersion();
        }
        if (ex.getResponseHeader() != null) {
            Fields old = ex.getResponseHeader();
            // On this branch the status is set even when statusCode is -1 or statusMessage is
            // null, since no completeness check applies here.
            if ("HTTP/2.0".equalsIgnoreCase(httpVersion)) {
                Http2Fields http2Fields = new Http2Fields();
                Fields hdrs = http2Fields;
                http2Fields.setResponseStatus(httpVersion, statusCode, statusMessage);
                boolean statusHeaderSeen = false;
                // a plain "status" header matching the status code becomes ":status"
                for (int i = 0; i < old.getFieldCount(); i++) {
                    String name2 = old.getFieldName(i);
                    if (name2.startsWith(":")) {
                        hdrs.addField(name2, old.getFieldValue(i));
                    } else if ("status".equals(name2)) {
                        String value = old.getFieldValue(i);
                        // A status header that is not a number, or that names another code, does
                        // not become :status; the second pass keeps it as a regular header unless
                        // a matching one was found.
                        try {
                            if (Integer.parseInt(value) == statusCode) {
                                statusHeaderSeen = true;
                                hdrs.addField(":status", value);
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                }
                for (int i2 = 0; i2 < old.getFieldCount(); i2++) {
                    String name3 = old.getFieldName(i2);
                    if (!name3.startsWith(":")) {
                        // Once a matching status header was seen, every plain status header is
                        // dropped. For code 200 with headers :authority, status 200 and x-id, the
                        // result is :authority, :status 200, x-id.
                        if (!statusHeaderSeen || !name3.equals("status")) {
                            hdrs.addField(name3, old.getFieldValue(i2));
                        }
                    }
                }
                ex.setResponseHeader(hdrs);
                // The HTTP/2 branch ends here, so the HTTP/1 rebuild below never sees these
                // headers.
                return;
            }
            // HTTP/1 headers are rebuilt only when both status code and message are present, with
            // the version defaulting to HTTP/1.1. For example, 404 and Not Found with no version
            // give HTTP/1.1 404 Not Found. Otherwise the plain Fields stay.
            if (statusCode != -1 && statusMessage != null) {
                HttpFields hdrs2 = new HttpFields();
                hdrs2.concat(old);
                String version = httpVersion;
                if (version == null) {
                    version = "HTTP/1.1";
                }
                hdrs2.setResponseStatus(version, statusCode, statusMessage);
                ex.setResponseHeader(hdrs2);
            }
        }
    }

    @SneakyThrows
    private static void readPostData(NullSafeJsonReader reader, RecordedExchange ex) {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("params".equals(name)) {
                // The body starts URL-encoded and is swapped for a multipart one when a param
                // carries a file name or content type.
                FormDataBuilder body = new FormUrlEncodedBody();
                reader.beginArray();
                while (reader.hasNext()) {
                    String name2 = null;
                    String value = null;
                    String fileName = null;
                    String contentType = null;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String n = reader.nextName();
                        if ("name".equals(n)) {
                            name2 = reader.nextStringOrNull();
                        } else if ("value".equals(n)) {
                            value = reader.nextString();
                        } else if ("fileName".equals(n)) {
                            fileName = reader.nextString();
                        } else if ("contentType".equals(n)) {
                            contentType = reader.nextString();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // A param with no file name and no content type is added as a plain name and
                    // value. After a switch to multipart, body points at the multipart body, so
                    // later plain params go there too.
                    if (fileName == null && contentType == null) {
                        body.add(name2, (Object) value);
                    } else {
                        // a file part turns the form into a multipart body
                        MultipartBody multipart;
                        if (body instanceof MultipartBody) {
                            multipart = (MultipartBody) body;
                        } else {
                            // The boundary comes from the request Content-Type only if the request
                            // headers were read before postData. Fields gathered so far are
                            // carried over into the multipart body.
                            multipart = new MultipartBody();
                            if (ex.getRequestHeader() != null) {
                                multipart.setBoundary(MultipartBody2.extractBoundary(BodyTextDecoder.contentTypeOf(ex.getRequestHeader())));
                            }
                            multipart.addAll(body.getItems());
                            body = multipart;
                        }
                        byte[] bytes;
                        // No content type, or text/plain, means the value is text, encoded with
                        // the charset named in the content type. Any other type is taken as
                        // base64, falling back to text when decoding rejects it.
                        if (contentType == null || contentType.startsWith("text/plain")) {
                            bytes = encodeText(value, contentType);
                        } else {
                            try {
                                bytes = Base64.getDecoder().decode(value);
                            } catch (IllegalArgumentException e) {
                                bytes = encodeText(value, contentType);
                            }
                        }
                        // Only the final component of the file name is kept, through stripPath.
                        multipart.add(new MultipartPart(name2, bytes, contentType, stripPath(fileName)));
                    }
                }
                reader.endArray();
                // The encoded body is stored once all params are read and is marked as already
                // decoded.
                ex.setRequestBody(body.getBytes2());
                ex.setRequestBodyDecoded(true);
            } else if ("text".equals(name)) {
                // The text is stored as UTF-8, whatever type the request declares.
                ex.setRequestBody(reader.nextString().getBytes("UTF-8"));
                ex.setRequestBodyDecoded(true);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Uses the charset named in the content type when Java recognizes it. A missing name, or any
     * Charset.forName failure such as an unknown or illegal name, leaves UTF-8.
     */
    private static byte[] encodeText(String text, String contentType) {
        Charset charset = StandardCharsets.UTF_8;
        String charsetName = BodyTextDecoder.resolveCharsetName(contentType);
        if (charsetName != null) {
            try {
                charset = Charset.forName(charsetName);
            } catch (Exception e) {
            }
        }
        return text.getBytes(charset);
    }

    /**
     * Returns the part after the last separator, checking slash, then backslash, then colon, and
     * stopping at the first kind found. C:\docs\a.txt gives a.txt, while dir/a:b gives a:b,
     * because the colon is never checked once a slash is found.
     */
    private static String stripPath(String fileName) {
        if (fileName == null) {
            return null;
        }
        int i = fileName.lastIndexOf('/');
        if (i != -1) {
            return fileName.substring(i + 1);
        }
        int i2 = fileName.lastIndexOf('\\');
        if (i2 != -1) {
            return fileName.substring(i2 + 1);
        }
        int i3 = fileName.lastIndexOf(':');
        if (i3 != -1) {
            return fileName.substring(i3 + 1);
        }
        return fileName;
    }

    /**
     * Stores the response body only when content has text. A base64 encoding, matched
     * case-sensitively, is decoded; anything else is taken as UTF-8 text. Invalid base64 throws
     * IllegalArgumentException out of the import.
     */
    @SneakyThrows
    private static void readContent(NullSafeJsonReader reader, RecordedExchange ex) {
        String text = null;
        String encoding = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("text".equals(name)) {
                text = reader.nextString();
            } else if ("encoding".equals(name)) {
                encoding = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (text != null) {
            if ("base64".equals(encoding)) {
                ex.setResponseBody(Base64.getDecoder().decode(text));
            } else {
                ex.setResponseBody(text.getBytes("UTF-8"));
            }
            ex.setResponseBodyDecoded(true);
        }
    }

    /**
     * Collects header name/value pairs into plain Fields in array order. An item without a name is
     * skipped, while a missing value is passed on as null.
     */
    private static Fields readHeaders(NullSafeJsonReader reader) {
        Fields hdrs = new Fields();
        reader.beginArray();
        while (reader.hasNext()) {
            String name = null;
            String value = null;
            reader.beginObject();
            while (reader.hasNext()) {
                String name2 = reader.nextName();
                if ("name".equals(name2)) {
                    name = reader.nextString();
                } else if ("value".equals(name2)) {
                    value = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            if (name != null) {
                hdrs.addField(name, value);
            }
        }
        reader.endArray();
        return hdrs;
    }
}
