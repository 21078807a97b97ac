/*
 * Parses a line-based trace text file into recorded exchanges and adds them to a session. Each
 * non-empty line is either a simple field "Name: value" or a block field "Name:<<TAG" whose raw
 * bytes run until a line starting with TAG. read leaves the parsed name, value or bytes in
 * instance fields and then applies them to the current exchange. A blank line ends the file header
 * and then each exchange, and the header's version field is checked before any exchange is built.
 * Exchanges are collected in a list and added to the session only once the whole file has parsed.
 */
package com.solsavo.export;

import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.io.HttpHeaderInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public final class SessionTraceImporter implements Importer {

    /**
     * Name of the field on the current line, or null for a blank line; set and consumed in the
     * same loop pass.
     */
    private String headerName;
    /**
     * Text of a simple field; null after a block line.
     */
    private String headerValue;
    /**
     * Raw bytes of a block field; null after a simple line.
     */
    private byte[] bodyBytes;

    /**
     * Opened anew by each read call and closed in its finally block.
     */
    private com.xk72.proxy.io.HttpHeaderInputStream reader;
    /**
     * Counts only lines taken by the outer loop; block content and end-tag lines do not advance
     * it, so numbers in error messages can trail the real line.
     */
    private int lineNumber;
    /**
     * Scratch chunk for block reading; each read fills it from offset 0.
     */
    private final byte[] buffer = new byte[8192];

    /**
     * Reads the whole file and returns the given session, or a new one when it is null, with the
     * parsed exchanges appended; IOException on malformed input is thrown undeclared through
     * SneakyThrows.
     */
    @Override
    @SneakyThrows
    public final @NonNull Session2 read(File file, Session2 session) {
        // Opened before the try, so a file that cannot be opened throws without reaching the
        // finally block.
        reader = new HttpHeaderInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
        lineNumber = 1;

        // Parsed transactions.
        final List<RecordedExchange> transactions = new ArrayList<RecordedExchange>();

        // Current transaction.
        RecordedExchange currentTransaction = null;

        // True while reading the file header, before the first blank line.
        boolean depth0 = true;

        String line = reader.readLine();
        // Invariant: line holds the next unprocessed line, or null at end of file.
        while (line != null) {

            String decodedString = HttpHeaderInputStream.decodeString(line, "UTF-8");

            // Parse line.
            if (decodedString.length() > 0) {
                // With no colon, index is -1 and substring throws StringIndexOutOfBoundsException;
                // a colon at the very end fails the same way at charAt. Both are reported below as
                // malformed lines.
                int index = decodedString.indexOf(':');
                try {
                    headerName = decodedString.substring(0, index);
                    // Example: "Host: example.com" gives name "Host" and value "example.com";
                    // "Request-Body:<<--EOF-9-" opens a block whose tag is "--EOF-9-".
                    if (decodedString.charAt(index + 1) == ' ') {
                        // Parse non-block line.
                        headerValue = decodedString.substring(index + 2);
                        bodyBytes = null;
                    } else if (decodedString.charAt(index + 1) == '<' && decodedString.charAt(index + 2) == '<') {
                        // Parse Block.
                        String tag = decodedString.substring(index + 3);
                        // Latin-1 maps each tag character to one byte, so the tag can be compared
                        // byte by byte with the raw chunk.
                        byte[] tagBytes = HttpHeaderInputStream.toLatin1Bytes(tag);
                        headerValue = null;

                        // Read block into memory until a chunk starting with the end tag is found.
                        final ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                        int bytesRead = reader.readUntilNewline(buffer, 0, buffer.length);
                        // -1 means end of stream; reaching it without the tag makes the end-tag
                        // check below fail.
                        while (bytesRead != -1) {
                            // Check for tag in buffer.
                            boolean tagComplete = bytesRead >= tagBytes.length;
                            if (tagComplete) {
                                for (int i = 0; i < tagBytes.length; i++) {
                                    if (buffer[i] != tagBytes[i]) {
                                        tagComplete = false;
                                        break;
                                    }
                                }
                            }
                            // Pushing the matching chunk back lets readLine below read the whole
                            // end-tag line for the check.
                            if (tagComplete) {
                                // Unread chunk.
                                reader.unread(buffer, 0, bytesRead);
                                break;
                            }

                            // Not the end tag -- write to buffer.
                            baos.write(buffer, 0, bytesRead);
                            bytesRead = reader.readUntilNewline(buffer, 0, buffer.length);
                        }
                        bodyBytes = baos.toByteArray();

                        // Check for end-tag.
                        decodedString = reader.readLine();
                        // The trimmed line must equal the tag exactly; extra text after the tag,
                        // or end of file, is an error.
                        if (decodedString == null || !decodedString.trim().equals(tag)) {
                            throw new IOException("Block incorrectly terminated at line " + lineNumber + ": " + decodedString);
                        }
                    } else {
                        throw new IOException("Malformed line near " + lineNumber + ": " + decodedString);
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    // Missing or out-of-range character positions become an IOException that
                    // includes the offending text.
                    throw new IOException("Malformed line near " + lineNumber + ": " + decodedString);
                } catch (NumberFormatException e) {
                    throw new IOException("Malformed line near " + lineNumber + ": " + decodedString);
                }
            } else {
                // Empty line: no field; handled below as a section separator.
                headerName = null;
            }

            // Process field.
            if (headerName != null) {
                // Header section: only the version field is checked; other header fields, such as
                // the generator line, are ignored.
                if (depth0) {
                    if (headerName.equals("HTTP-Trace-Version")) {
                        // Check version.
                        if (headerValue == null) {
                            // A version line written as a block has a null value.
                            throw new IOException("Invalid version header");
                        } else if (headerValue.compareTo("1.0") > 0) {
                            throw new IOException("Unsupported version: " + headerValue);
                        }
                    }
                } else {
                    // The first field after a blank line starts a new exchange, marked COMPLETE
                    // until an Exception field says otherwise; it is listed at once so later
                    // fields fill the same object.
                    if (currentTransaction == null) {
                        currentTransaction = new RecordedExchange();
                        currentTransaction.setStatus(ProxyEventStatus.COMPLETE);

                        transactions.add(currentTransaction);
                    }

                    try {
                        // Assign fields.
                        final RecordedExchange ty = currentTransaction;
                        // Names match exactly and case-sensitively; order matters only for the
                        // header blocks, which read the Protocol-Version already set.
                        if (headerName.equals("Method")) {
                            ty.setMethod(headerValue);
                        } else if (headerName.equals("Protocol-Version")) {
                            ty.setProtocolVersion(headerValue);
                        } else if (headerName.equals("Protocol")) {
                            ty.setProtocol(headerValue);
                        } else if (headerName.equals("Host")) {
                            ty.setHost(headerValue);
                        } else if (headerName.equals("Port")) {
                            // A non-numeric value here throws NumberFormatException, which this
                            // method does not catch.
                            ty.setPort(Integer.parseInt(headerValue));
                        } else if (headerName.equals("File")) {
                            ty.setPathAndQuery(headerValue);
                        } else if (headerName.equals("Remote-Address")) {
                            // A literal IP address parses without lookup; a host name would be
                            // resolved.
                            ty.setRemoteAddress(InetAddress.getByName(headerValue));
                        } else if (headerName.equals("Client-Address")) {
                            ty.setClientAddress(InetAddress.getByName(headerValue));
                        } else if (headerName.equals("Start-Time")) {
                            // Timestamps must carry an offset, as IsoDateUtil.format writes; a
                            // parse failure is rethrown below as IOException with the line.
                            ty.setStartTime(IsoDateUtil.parse(headerValue));
                        } else if (headerName.equals("DNS-Duration")) {
                            ty.setDnsDuration(Long.parseLong(headerValue));
                        } else if (headerName.equals("Connect-Duration")) {
                            ty.setConnectDuration(Long.parseLong(headerValue));
                        } else if (headerName.equals("Request-Begin-Time")) {
                            ty.setRequestBeginTime(IsoDateUtil.parse(headerValue));
                        } else if (headerName.equals("Request-Time")) {
                            ty.setRequestTime(IsoDateUtil.parse(headerValue));
                        } else if (headerName.equals("Response-Time")) {
                            ty.setResponseBeginTime(IsoDateUtil.parse(headerValue));
                        } else if (headerName.equals("End-Time")) {
                            ty.setEndTime(IsoDateUtil.parse(headerValue));
                        } else if (headerName.equals("Request-Header-Size")) {
                            ty.setRequestHeaderSize(Integer.parseInt(headerValue));
                        } else if (headerName.equals("Response-Header-Size")) {
                            ty.setResponseHeaderSize(Integer.parseInt(headerValue));
                        } else if (headerName.equals("Request-Body-Size")) {
                            ty.setRequestSize(Long.parseLong(headerValue));
                        } else if (headerName.equals("Response-Body-Size")) {
                            ty.setResponseSize(Long.parseLong(headerValue));
                        } else if (headerName.equals("Exception")) {
                            ty.setException(headerValue);
                            // Overrides the COMPLETE status set when the exchange was created.
                            ty.setStatus(ProxyEventStatus.EXCEPTION);
                        } else if (headerName.equals("Request-Body-Decoded")) {
                            // Boolean.valueOf is true only for "true" ignoring case; any other
                            // value, or null from a block, gives false.
                            ty.setRequestBodyDecoded(Boolean.valueOf(headerValue).booleanValue());
                        } else if (headerName.equals("Response-Body-Decoded")) {
                            ty.setResponseBodyDecoded(Boolean.valueOf(headerValue).booleanValue());
                        } else if (headerName.equals("Request-Header")) {
                            // Protocol-Version must come before this block in the exchange for
                            // HTTP/2 header parsing to be chosen.
                            ty.setRequestHeader(parseHeaders(bodyBytes, true, ty.getProtocolVersion()));
                        } else if (headerName.equals("Response-Header")) {
                            ty.setResponseHeader(parseHeaders(bodyBytes, false, ty.getProtocolVersion()));
                        } else if (headerName.equals("Request-Body")) {
                            // A body given as a simple line sets null, since bodyBytes was
                            // cleared.
                            ty.setRequestBody(bodyBytes);
                        } else if (headerName.equals("Response-Body")) {
                            ty.setResponseBody(bodyBytes);
                        } else {
                            log.warn("Unrecognized field: " + headerName);
                        }
                    } catch (DateTimeParseException e) {
                        throw new IOException("Failed to parse value on line " + lineNumber + ": " + line, e);
                    }
                }
            } else {
                // Repeated blank lines after the header only keep currentTransaction null.
                if (depth0) {
                    // First blank line ends the file header.
                    depth0 = false;
                } else {
                    // Blank line ends the current transaction.
                    currentTransaction = null;
                }
            }

            // Read next item.
            line = reader.readLine();
            lineNumber++;
        }

        // Add transactions to model.
        Session2 sess = session;
        // Exchanges are added only here, after the whole file parsed, so a parse error leaves the
        // session untouched.
        if (sess == null) {
            sess = new Session2();
        }
        for (final RecordedExchange transaction : transactions) {
            sess.addTransaction(transaction);
        }

        return sess;
        } finally {
            // Closes the file on success and on every thrown exception.
            reader.close();
        }
    }

    /**
     * Parses a stored header block back into fields; "HTTP/2.0" selects Http2Fields, and any other
     * version, including null, selects HttpFields.
     */
    private static HttpFields parseHeaders(byte[] b, boolean isRequest, String protocolVersion) throws IOException {
        try (HttpHeaderInputStream headerInput = new HttpHeaderInputStream(new ByteArrayInputStream(b))) {
            HttpFields headers;
            if ("HTTP/2.0".equals(protocolVersion)) {
                headers = new Http2Fields();
            } else {
                headers = new HttpFields();
            }
            headers.read(headerInput, isRequest);
            return headers;
        }
    }
}
