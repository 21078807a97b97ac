/*
 * Reads a HAR-style JSON log from a UTF-8 file with a streaming reader and turns each object in
 * log.entries into a TransactionRecord, which it adds to the given session or to a new one. Fields
 * are matched by name at every level, and unknown names are skipped. Request, response, post data,
 * content, header and timing objects are each read by an inline block or a helper. After a request
 * or response object is fully read, its plain header list is rebuilt into a protocol-specific
 * HttpFields. Timing shifts are applied only after the whole entry is read. Any failure, checked
 * or unchecked, leaves importSession through rethrow as the original throwable.
 */
package com.solsavo.export;

import com.solsavo.lib.AbstractKeyValueBody;
import com.solsavo.lib.UrlCodec;
import com.solsavo.lib.UrlEncodedBody;
import com.solsavo.lib.multipart.MultipartParser;
import com.solsavo.lib.multipart.MultipartPart;
import com.solsavo.lib.multipart.MultipartBody;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionRecord;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonToken;
import com.xk72.io.NullableJsonReader;
import com.xk72.proxy.Fields;
import com.xk72.proxy.HttpFieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http3Fields;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.proxy.lib.UrlUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.Date;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Has no fields; each import creates its own reader, so nothing is kept between calls.
 */
public final class HarSessionImporter implements SessionImporter {

    /**
     * Imports a HAR file into the given session, or into a new session if none is given.
     *
     * @param file    File to import
     * @param session Base session to add to
     * @return Imported session
     */
    @Override
    public final @NonNull Session2 importSession(File file, Session2 session) {
        // With no session given, a new one is created, so the result is never null; a given
        // session has entries appended to what it already holds.
        if (null == session) {
            session = new Session2();
        }

        // The file is always decoded as UTF-8, and try-with-resources closes the reader on both
        // normal exit and failure.
        try (NullableJsonReader reader = new NullableJsonReader(new FileReader(file, StandardCharsets.UTF_8))) {

            // The root must be a JSON object; any other root makes beginObject throw, and that
            // exception reaches the caller through rethrow.
            reader.beginObject();

            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "log":
                        // log object
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "version":
                                    // (ignore and skip)
                                    reader.skipValue();
                                    break;
                                case "creator":
                                    // creator record
                                    reader.beginObject();
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "name":
                                                // (ignore and skip)
                                                break;
                                            case "version":
                                                // (ignore and skip)
                                                break;
                                        }
                                        // Runs for every creator field, whatever its name, because
                                        // the name cases above only break; this call is what
                                        // consumes each creator value.
                                        reader.skipValue();
                                    }
                                    reader.endObject();
                                    break;
                                case "entries": {
                                    // transaction entry
                                    reader.beginArray();
                                    while (reader.hasNext()) {
                                        // Each entry starts as COMPLETE; a custom status field in
                                        // its response can later overwrite this.
                                        final TransactionRecord transaction = new TransactionRecord();
                                        transaction.setStatus(ProxyEventStatus.COMPLETE);
                                        // Stays null unless the entry has a timings object; the
                                        // shifts are applied only after the whole entry is read,
                                        // when the start and end times are known.
                                        TimingOffsetAdjuster timingOffsetAdjuster = null;
                                        reader.beginObject();
                                        // Holds "time" when it comes before startedDateTime,
                                        // because field order inside a JSON object is not fixed;
                                        // for example, time 250 read first and a start read later
                                        // give an end 250 ms after that start.
                                        Long timeValue = null;
                                        while (reader.hasNext()) {
                                            switch (reader.nextName()) {
                                                case "startedDateTime":
                                                    try {
                                                        transaction.setStartTime(parseDate(reader.nextString()));
                                                        transaction.setRequestBeginTime(transaction.getStartTime());
                                                    } catch (ParseException e) {
                                                        // The parse failure is wrapped in an unchecked
                                                        // JsonParseException, so it stops the whole import
                                                        // rather than only this entry.
                                                        throw new JsonParseException(e.getMessage(), e);
                                                    }
                                                    if (null != timeValue) {
                                                        transaction.setEndTime(
                                                                new Date(transaction.getStartTime().getTime() + timeValue));
                                                    }
                                                    break;
                                                case "time":
                                                    // Math.round rounds halves up, so a duration of 99.5
                                                    // ms becomes 100 and 99.4 becomes 99.
                                                    final long timeLong = Math.round(reader.nextDouble());
                                                    if (null != transaction.getStartTime()) {
                                                        transaction.setEndTime(
                                                                new Date(transaction.getStartTime().getTime() + timeLong));
                                                    } else {
                                                        timeValue = timeLong;
                                                    }
                                                    break;
                                                case "request": {
                                                    // Kept outside the field loop so that the header
                                                    // rebuild after the request object can use the
                                                    // normalized version; it stays null when httpVersion
                                                    // is absent.
                                                    String httpProtocol = null;
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        switch (reader.nextName()) {
                                                            case "method":
                                                                transaction.setMethod(reader.nextStringOrNull());
                                                                break;
                                                            case "headers":
                                                                final Fields headers = readHeaders(reader);
                                                                transaction.setRequestHeader(headers);
                                                                break;
                                                            case "headersSize":
                                                                // Negative sizes leave the record unset, so an
                                                                // unknown size of -1 is never stored; bodySize below
                                                                // follows the same rule.
                                                                int headersSize = reader.nextIntOrMinusOne();
                                                                if (headersSize >= 0) {
                                                                    transaction.setRequestHeaderSize(headersSize);
                                                                }
                                                                break;
                                                            case "bodySize":
                                                                int bodySize = reader.nextIntOrMinusOne();
                                                                if (bodySize >= 0) {
                                                                    transaction.setRequestSize(bodySize);
                                                                }
                                                                break;
                                                            case "url":
                                                                transaction.setUrl(UrlUtil.newUrl(reader.nextString()));
                                                                break;
                                                            case "httpVersion":
                                                                httpProtocol = normalizeHttpVersion(reader.nextStringOrNull());
                                                                transaction.setProtocolVersion(httpProtocol);
                                                                break;
                                                            case "queryString":
                                                                // Collects every query pair as encoded name=value
                                                                // followed by '&'; the trailing '&' is removed below
                                                                // before the string is stored.
                                                                final StringBuilder query = new StringBuilder();
                                                                reader.beginArray();
                                                                while (reader.hasNext()) {
                                                                    String name = null, value = null;
                                                                    reader.beginObject();
                                                                    while (reader.hasNext()) {
                                                                        switch (reader.nextName()) {
                                                                            case "name":
                                                                                name = reader.nextString();
                                                                                break;
                                                                            case "value":
                                                                                value = reader.nextString();
                                                                                break;
                                                                            default:
                                                                                reader.skipValue();
                                                                                break;
                                                                        }
                                                                    }
                                                                    reader.endObject();
                                                                    query.append(UrlCodec.encode(name));
                                                                    query.append('=');
                                                                    query.append(UrlCodec.encode(value));
                                                                    query.append('&');
                                                                }
                                                                reader.endArray();
                                                                // the URL's own query, where it has one, is kept as written
                                                                if (query.length() > 0 && transaction.getQuery() == null) {
                                                                    // Drops the final '&', so "a=1&b=2&" becomes
                                                                    // "a=1&b=2".
                                                                    query.setLength(query.length() - 1);
                                                                    transaction.setQuery(query.toString());
                                                                }
                                                                break;
                                                            case "postData":
                                                                // The multipart boundary comes from the request
                                                                // header already on the record, so a boundary is
                                                                // only found when headers is read before postData.
                                                                readPostData(reader, transaction);
                                                                break;
                                                            default:
                                                                reader.skipValue();
                                                        }
                                                    }
                                                    reader.endObject();
                                                    // The headers are rebuilt only when method, path and
                                                    // headers are all known; otherwise the plain Fields
                                                    // read above stay on the record.
                                                    if (null != transaction.getMethod()
                                                            && null != transaction.getPathAndQuery()
                                                            && null != transaction.getRequestHeader()) {
                                                        // Ensure we generate the correct headers for HTTP/2
                                                        final Fields old = transaction.getRequestHeader();
                                                        // The header type is chosen from the normalized
                                                        // version and decides whether a first line or pseudo
                                                        // headers are produced.
                                                        final HttpFields fields = HttpFieldsFactory.forProtocol(httpProtocol);
                                                        if (!(fields instanceof Http2Fields)
                                                                && !(fields instanceof Http3Fields)) {
                                                            // HTTP/1.x; just add all the fields and set the first line
                                                            fields.concat(old);
                                                            // A missing version defaults to HTTP/1.1, so method
                                                            // GET and path /a?b=1 give the first line "GET
                                                            // /a?b=1 HTTP/1.1".
                                                            if (null == httpProtocol) {
                                                                httpProtocol = "HTTP/1.1";
                                                            }
                                                            fields.setFirstLine(transaction.getMethod() + ' ' + transaction.getPathAndQuery() + ' ' + httpProtocol);
                                                        } else {
                                                            // HTTP/2+; pseudo headers go first
                                                            for (int i = 0; i < old.getFieldCount(); i++) {
                                                                final String name = old.getFieldName(i);
                                                                if (name.startsWith(":")) {
                                                                    fields.addField(name, old.getFieldValue(i));
                                                                }
                                                            }
                                                            for (int i = 0; i < old.getFieldCount(); i++) {
                                                                final String name = old.getFieldName(i);
                                                                if (!name.startsWith(":")) {
                                                                    fields.addField(name, old.getFieldValue(i));
                                                                }
                                                            }
                                                        }
                                                        // The protocol-specific fields replace the plain
                                                        // list read from the entry.
                                                        transaction.setRequestHeader(fields);
                                                    }
                                                }
                                                break;
                                                case "response":
                                                    // readResponse falls back to the request's protocol
                                                    // version, so that fallback only works when request
                                                    // is read before response in the entry.
                                                    readResponse(reader, transaction);
                                                    break;
                                                case "serverIPAddress": {
                                                    // InetAddress.getByName parses a literal IP without
                                                    // a lookup; a host name may trigger a DNS lookup,
                                                    // and an unresolvable one throws
                                                    // UnknownHostException, which ends the import.
                                                    transaction.setRemoteAddress(InetAddress.getByName(reader.nextString()));
                                                }
                                                break;
                                                case "comment":
                                                    // Notes are appended rather than set, so both entry
                                                    // and response comments are kept, in the order they
                                                    // are read.
                                                    transaction.appendNotes(reader.nextString());
                                                    break;
                                                case "timings": {
                                                    // Send, wait and receive are held locally for the
                                                    // adjuster, while dns, connect and ssl go straight
                                                    // onto the record; each stays null when absent or
                                                    // -1.
                                                    Long send = null, wait = null, receive = null;
                                                    reader.beginObject();
                                                    while (reader.hasNext()) {
                                                        switch (reader.nextName()) {
                                                            case "dns":
                                                                transaction.setDnsDuration(readTimingValue(reader));
                                                                break;
                                                            case "connect":
                                                                transaction.setConnectDuration(readTimingValue(reader));
                                                                break;
                                                            case "ssl":
                                                                transaction.setSslDuration(readTimingValue(reader));
                                                                break;
                                                            case "send":
                                                                send = readTimingValue(reader);
                                                                break;
                                                            case "wait":
                                                                wait = readTimingValue(reader);
                                                                break;
                                                            case "receive":
                                                                receive = readTimingValue(reader);
                                                                break;
                                                            default:
                                                                reader.skipValue();
                                                                break;
                                                        }
                                                    }
                                                    reader.endObject();
                                                    // Keep the connect duration without the SSL part
                                                    if (null != transaction.getConnectDuration() && null != transaction.getSslDuration()) {
                                                        // For example, connect 120 and ssl 80 store a
                                                        // connect duration of 40; when either value is null,
                                                        // connect is left as read.
                                                        transaction.setConnectDuration(transaction.getConnectDuration() - transaction.getSslDuration());
                                                    }
                                                    // Created even when send, wait and receive are all
                                                    // null, and it replaces any adjuster from an earlier
                                                    // timings object in the same entry.
                                                    timingOffsetAdjuster = new TimingOffsetAdjuster(send, wait, receive);
                                                    break;
                                                }
                                                default:
                                                    reader.skipValue();
                                                    break;
                                            }
                                        }

                                        reader.endObject();

                                        // Applied after the entry object closes, so the shifts see
                                        // the start and end times whatever order the fields came
                                        // in.
                                        if (timingOffsetAdjuster != null) {
                                            timingOffsetAdjuster.applyShifts(transaction);
                                        }

                                        // Added even when the entry had no request or response, so
                                        // partial records still reach the session.
                                        session.addTransaction(transaction);
                                    }
                                    reader.endArray();
                                    break;
                                }
                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }

            reader.endObject();

        } catch (Throwable t) {
            // IOException and other checked exceptions leave this method unwrapped, even though
            // none is declared.
            throw rethrow(t);
        }

        return session;
    }

    /**
     * First tries ISO-8601 with a required offset, such as Z or +01:00, and optional fractional
     * seconds. It then tries a pattern whose Z accepts offsets like +0100 and no fractional
     * seconds.
     */
    private static Date parseDate(String token) throws ParseException {
        try {
            return Date.from(OffsetDateTime.parse(token).toInstant());
        } catch (DateTimeParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(token);
            } catch (ParseException pe) {
                // The message reported comes from the first, ISO-8601 attempt, and the error
                // offset is always 0.
                throw new ParseException(e.getMessage(), 0);
            }
        }
    }

    /**
     * Rounds to whole milliseconds and maps -1 to null; inputs from -1.5 to -0.5, such as -1.4 or
     * -0.6, also round to -1 and become null, while other negatives like -2 are returned as they
     * are.
     */
    private static Long readTimingValue(NullableJsonReader reader) throws IOException {
        // -1 means the timing is not available
        final double timingFloat = reader.nextDouble();
        final long timingLong = Math.round(timingFloat);
        return timingLong == -1L ? null : timingLong;
    }

    /**
     * Matches four known versions case-insensitively and returns their canonical spelling, so
     * "http/1.1" becomes "HTTP/1.1"; any other string, including null, is returned unchanged.
     */
    private static String normalizeHttpVersion(String httpVersion) {
        if ("HTTP/1.0".equalsIgnoreCase(httpVersion)) {
            return "HTTP/1.0";
        }

        if ("HTTP/1.1".equalsIgnoreCase(httpVersion)) {
            return "HTTP/1.1";
        }

        if ("HTTP/2.0".equalsIgnoreCase(httpVersion)) {
            return "HTTP/2.0";
        }

        if ("h3".equalsIgnoreCase(httpVersion)) {
            return "h3";
        }

        return httpVersion;
    }

    private static void readResponse(NullableJsonReader reader, TransactionRecord transaction) throws IOException {
        // -1 marks an absent or null status and blocks the HTTP/1.x header rebuild below.
        int status = -1;
        String statusText = null;
        String responseHttpVersion = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "_charlesStatus": {
                    final String statusString = reader.nextStringOrNull();
                    if (statusString != null) {
                        // Check for the enum name first, then for the status label.
                        try {
                            // Tries the enum constant name first, then the record's label; when
                            // both fail, the first exception from valueOf is thrown and stops the
                            // import.
                            transaction.setStatus(ProxyEventStatus.valueOf(statusString));
                        } catch (final IllegalArgumentException e) {
                            try {
                                transaction.setStatus(TransactionRecord.statusFromLabel(statusString));
                            } catch (final IllegalArgumentException ignored) {
                                throw e;
                            }
                        }
                    } else {
                        // An explicit JSON null clears the COMPLETE status set when the entry
                        // began; the cast selects the setStatus overload.
                        transaction.setStatus((ProxyEventStatus) null);
                    }
                }
                break;
                case "status":
                    status = reader.nextIntOrMinusOne();
                    break;
                case "statusText":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        statusText = reader.nextString();
                    }
                    break;
                case "httpVersion":
                    // Unlike the request side, a JSON null here is not accepted by nextString.
                    responseHttpVersion = normalizeHttpVersion(reader.nextString());
                    // defer fixing this up until the end
                    break;
                case "headers":
                    // fix up pseudo headers etc later
                    final Fields headers = readHeaders(reader);
                    transaction.setResponseHeader(headers);
                    break;
                case "headersSize":
                    int headersSize = reader.nextIntOrMinusOne();
                    if (headersSize >= 0) {
                        transaction.setResponseHeaderSize(headersSize);
                    }
                    break;
                case "bodySize":
                    int bodySize = reader.nextIntOrMinusOne();
                    if (bodySize >= 0) {
                        transaction.setResponseSize(bodySize);
                    }
                    break;
                case "content":
                    readContent(reader, transaction);
                    break;
                case "comment":
                    transaction.appendNotes(reader.nextString());
                    break;
                case "_error":
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        transaction.setErrorMessage(reader.nextString());
                    }
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // Now, we either have the request protocol or the response protocol. Start with responses first.
        String httpVersion = responseHttpVersion != null ? responseHttpVersion : transaction.getProtocolVersion();

        if (transaction.getResponseHeader() != null) {
            final Fields old = transaction.getResponseHeader();
            // The header type follows the response version when there is one, else the request
            // version, else whatever forProtocol gives for null.
            final HttpFields fields = HttpFieldsFactory.forProtocol(httpVersion);
            if (fields instanceof Http2Fields || fields instanceof Http3Fields) {
                // HTTP/2+
                fields.setResponseStatus(httpVersion, status, statusText);
                // HTTP/2, we should use ":"-pseudo headers
                boolean haveStatusField = false; // This is computed also to avoid having both "status" and ":status"
                // The first pass copies the pseudo headers. A plain "status" header whose integer
                // value equals the parsed status is also copied as ":status"; a non-numeric value
                // throws NumberFormatException, which is ignored.
                for (int i = 0; i < old.getFieldCount(); i++) {
                    final String name = old.getFieldName(i);
                    if (name.startsWith(":")) {
                        fields.addField(name, old.getFieldValue(i));
                    } else if ("status".equals(name)) {
                        final String responseStatus = old.getFieldValue(i);
                        try {
                            if (Integer.parseInt(responseStatus) == status) {
                                haveStatusField = true;
                                fields.addField(":status", responseStatus);
                            }
                        } catch (RuntimeException ignored) {
                        }
                    }
                }

                // The second pass copies the regular headers, dropping "status" only when it was
                // turned into ":status"; for example, status 200 with headers "status: 200" and
                // "content-type" yields ":status: 200" then "content-type".
                for (int i = 0; i < old.getFieldCount(); i++) {
                    final String name = old.getFieldName(i);
                    if (!name.startsWith(":")) {
                        if (!haveStatusField || !name.equals("status")) {
                            fields.addField(name, old.getFieldValue(i));
                        }
                    }
                }
                transaction.setResponseHeader(fields);
            } else if (status != -1 && statusText != null) {
                // HTTP/1.x
                fields.concat(old);
                if (null == httpVersion) {
                    httpVersion = "HTTP/1.1";
                }
                // For example, version HTTP/1.1, status 404 and text "Not Found" give the status
                // line for "HTTP/1.1 404 Not Found".
                fields.setResponseStatus(httpVersion, status, statusText);
                transaction.setResponseHeader(fields);
            }
        }
    }

    private static void readPostData(NullableJsonReader reader, TransactionRecord transaction) {
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "params":
                        // Starts as a form-encoded body and is replaced by a multipart body the
                        // first time a param has a fileName or contentType.
                        AbstractKeyValueBody paramBody = new UrlEncodedBody();
                        reader.beginArray();
                        while (reader.hasNext()) {
                            reader.beginObject();
                            String name = null,
                                    value = null,
                                    filename = null,
                                    contentType = null;
                            while (reader.hasNext()) {
                                switch (reader.nextName()) {
                                    case "name":
                                        name = reader.nextStringOrNull();
                                        break;
                                    case "value":
                                        value = reader.nextString();
                                        break;
                                    case "fileName":
                                        filename = reader.nextString();
                                        break;
                                    case "contentType":
                                        contentType = reader.nextString();
                                        break;
                                    default:
                                        reader.skipValue();
                                        break;
                                }
                            }
                            reader.endObject();
                            if (filename != null || contentType != null) {
                                MultipartBody multipartBody;
                                // Once switched, later file params join the same multipart body,
                                // and later plain params are added to it through addParam.
                                if (paramBody instanceof MultipartBody) {
                                    multipartBody = (MultipartBody) paramBody;
                                } else {
                                    multipartBody = new MultipartBody();
                                    if (null != transaction.getRequestHeader()) {
                                        // The boundary comes from the request's Content-Type, and
                                        // it is set only if the request headers were read before
                                        // postData.
                                        final String boundary = MultipartParser.extractBoundary(
                                                ContentTypeUtils.getContentType(transaction.getRequestHeader()));
                                        multipartBody.setBoundary(boundary);
                                    }
                                    // Plain params read before the switch are carried into the
                                    // multipart body, so their order is kept.
                                    multipartBody.addEntries(paramBody.getEntries());
                                    paramBody = multipartBody;
                                }

                                byte[] bytes;
                                // A part with no value gets an empty byte array rather than being
                                // dropped.
                                if (value == null) {
                                    bytes = new byte[0];
                                } else if (contentType == null || contentType.startsWith("text/plain")) {
                                    bytes = encodeText(value, contentType);
                                } else {
                                    // Binary parts are expected as Base64, fall back to plain text
                                    try {
                                        // Invalid Base64 makes the decoder throw
                                        // IllegalArgumentException, and the value is then stored
                                        // as text in the part's charset.
                                        bytes = Base64.getDecoder().decode(value);
                                    } catch (IllegalArgumentException e) {
                                        bytes = encodeText(value, contentType);
                                    }
                                }

                                multipartBody.addEntry(new MultipartPart(name, bytes, contentType,
                                        baseName(filename)));
                            } else {
                                paramBody.addParam(name, (Object) value);
                            }
                        }
                        reader.endArray();
                        // the text, where given, is the body as sent
                        if (transaction.getRequestBody() == null) {
                            // The form or multipart body is serialized once, after all params are
                            // read, and is marked as already decoded.
                            transaction.setRequestBody(paramBody.toBytes());
                            transaction.setRequestBodyDecoded(true);
                        }
                        break;
                    case "text":
                        // Sets the body unconditionally, so text replaces a body built from params
                        // read earlier; together with the null check above, text wins in either
                        // order.
                        transaction.setRequestBody(reader.nextString().getBytes("UTF-8"));
                        transaction.setRequestBodyDecoded(true);
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Uses the charset named in the content type when one is found and Java knows it; an unknown
     * or illegal name is ignored and UTF-8 is used.
     */
    private static byte[] encodeText(String value, String contentType) {
        Charset charset = StandardCharsets.UTF_8;
        final String charsetName = ContentTypeUtils.parseCharset(contentType);
        if (charsetName != null) {
            try {
                charset = Charset.forName(charsetName);
            } catch (Exception ignored) {
            }
        }
        return value.getBytes(charset);
    }

    /**
     * Strips everything up to the last '/', or failing that the last '\\', or failing that the
     * last ':'. For example, "dir/a.txt", "C:\\dir\\a.txt" and "C:a.txt" all become "a.txt", and
     * null is returned as null.
     */
    private static String baseName(String path) {
        if (path == null) {
            return null;
        }
        final int unixIndex = path.lastIndexOf('/');
        if (unixIndex != -1) {
            return path.substring(unixIndex + 1);
        }
        final int winIndex = path.lastIndexOf('\\');
        if (winIndex != -1) {
            return path.substring(winIndex + 1);
        }
        final int colonIndex = path.lastIndexOf(':');
        if (colonIndex != -1) {
            return path.substring(colonIndex + 1);
        }
        return path;
    }

    private static void readContent(NullableJsonReader reader, TransactionRecord transaction) {
        try {
            // Text and encoding are gathered first and decoded after the object closes, because
            // encoding may come after text.
            String text = null, encoding = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "text":
                        text = reader.nextString();
                        break;
                    case "encoding":
                        encoding = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            if (null != text) {
                // Only the exact lowercase "base64" is decoded as Base64, and invalid Base64
                // throws IllegalArgumentException, which ends the import; any other encoding
                // stores the text as UTF-8 bytes.
                if ("base64".equals(encoding)) {
                    transaction.setResponseBody(Base64.getDecoder().decode(text));
                } else {
                    // Hopefully UTF-8?
                    transaction.setResponseBody(text.getBytes("UTF-8"));
                }
                // Content with no text leaves the response body and its decoded flag untouched.
                transaction.setResponseBodyDecoded(true);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static Fields readHeaders(NullableJsonReader reader) throws IOException {
        final Fields headers = new Fields();
        reader.beginArray();
        while (reader.hasNext()) {
            String name = null, value = null;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "name":
                        name = reader.nextString();
                        break;
                    case "value":
                        value = reader.nextString();
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();
            // Entries without a name are skipped, a missing value is added as null, and repeated
            // names are all kept in their original order.
            if (null != name) {
                headers.addField(name, value);
            }
        }
        reader.endArray();
        return headers;
    }

    /**
     * At each call site T is inferred as an unchecked type, so callers need no throws clause. The
     * cast is erased at run time, so the original throwable, checked or not, is thrown unchanged.
     * The method never returns; its RuntimeException return type lets callers write "throw
     * rethrow(t)" so the compiler sees that the branch ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // noinspection unchecked
        throw (T) t;
    }
}
