/*
 * Reads a line-based trace file into transaction records and adds them to a session. The file
 * opens with a header section, ended by a blank line, in which only the trace version is checked.
 * After that, each run of non-blank lines describes one transaction, and a blank line closes it.
 * Each line is either a "Name: value" field or a "Name:<<TERM" block, whose raw bytes run up to a
 * line that starts with TERM. The reader, the current field name and value, and the block bytes
 * live in instance fields, so one importer must not parse two files at once.
 */
package com.solsavo.export;

import com.solsavo.model.TransactionRecord;
import com.solsavo.model.Session2;
import com.xk72.proxy.HttpFieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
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
import java.util.Arrays;
import java.util.List;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Importer for HTTPTrace files.
 */
@Slf4j
public final class SessionTraceImporter implements SessionImporter {
    /**
     * Opened anew by each importSession call and closed in its finally block.
     */
    private HttpHeaderInputStream reader;
    private String headerName;
    private String headerValue;
    /**
     * Scratch space for one block line at a time while a block is read.
     */
    private final byte[] buffer = new byte[8192];
    /**
     * Raw bytes of the last block field; cleared to null by each plain field, so an earlier block
     * is not picked up again.
     */
    private byte[] bodyBytes;
    /**
     * Counts iterations of the outer loop for error messages, so a whole block counts as one line.
     */
    private int lineNumber;

    @Override
    @NonNull
    @SneakyThrows
    public final Session2 importSession(File file, Session2 existing) {
        // Stays true until the first blank line; until then fields belong to the file header
        // rather than to a transaction.
        boolean inHeader = true;
        // Null means the next field starts a new record.
        TransactionRecord currentTransaction = null;
        List<TransactionRecord> transactions;

        this.reader = new HttpHeaderInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
        lineNumber = 1;
        transactions = new ArrayList<>();
        for (String rawLine = this.reader.readLine(); rawLine != null; rawLine = reader.readLine()) {
            String line = HttpHeaderInputStream.recode(rawLine, "UTF-8");
            // An empty line is a section separator; everything else must contain a colon.
            if (line.length() > 0) {
                // With no colon, delim is -1 and substring(0, -1) throws; a line that ends right
                // after its colon makes charAt throw. The catch below turns both into an
                // IOException.
                int delim = line.indexOf(':');
                try {

                    headerName = line.substring(0, delim);
                    // Plain form: "Port: 8080" gives name "Port" and value "8080"; the value is
                    // everything after the colon and one space.
                    if (line.charAt(delim + 1) == ' ') {
                        headerValue = line.substring(delim + 2);
                        bodyBytes = null;
                    } else if (line.charAt(delim + 1) == '<' && line.charAt(delim + 2) == '<') {
                        String terminator = line.substring(delim + 3);
                        // Block lines are compared as raw bytes, so the terminator is turned into
                        // Latin-1 bytes to match them.
                        final byte[] terminatorBytes = HttpHeaderInputStream.toLatin1Bytes(terminator);
                        headerValue = null;

                        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                        for (int len = this.reader.readLineInto(buffer, 0, buffer.length); len != -1; len = this.reader.readLineInto(buffer, 0, buffer.length)) {
                            boolean done = false;
                            // Prefix test: a line ends the block when it is at least as long as
                            // the terminator and starts with its bytes, so "--END-x" also stops
                            // here but then fails the exact check below.
                            if (len >= terminatorBytes.length) {
                                done = true;
                                for (int i = 0; i < terminatorBytes.length; ++i) {
                                    if (buffer[i] != terminatorBytes[i]) {
                                        done = false;
                                        break;
                                    }
                                }
                            }
                            if (done) {
                                // The terminator line is pushed back so the readLine below reads
                                // it again as text to validate it.
                                this.reader.unread(buffer, 0, len);
                                break;
                            }
                            baos.write(buffer, 0, len);
                        }
                        // the line break written before the terminator is not part of the block
                        bodyBytes = Arrays.copyOf(baos.toByteArray(), Math.max(0, baos.size() - 1));
                        line = this.reader.readLine();
                        // Fails when the file ends inside a block (line is null) or the terminator
                        // line holds more than the terminator and surrounding whitespace.
                        if (line == null || !line.trim().equals(terminator)) {
                            throw new IOException("Block incorrectly terminated at line " + lineNumber + ": " + line);
                        }
                    } else {
                        throw new IOException("Malformed line near " + lineNumber + ": " + line);
                    }
                } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                    throw new IOException("Malformed line near " + lineNumber + ": " + line);
                }
            } else {
                // Clearing the name makes the code below treat this line as a section boundary.
                headerName = null;
            }
            if (headerName != null) {
                String httpProtocolVersion;

                if (inHeader) {
                    // Other header fields are accepted and ignored.
                    if (headerName.equals("HTTP-Trace-Version")) {
                        // The version given as a block leaves headerValue null and is rejected.
                        if (headerValue == null) {
                            throw new IOException("Invalid version header");
                        }
                        // String comparison, not numeric: "0.9" and "1.0" pass, while "1.1" and
                        // "1.0.1" are rejected.
                        if (headerValue.compareTo("1.0") > 0) {
                            throw new IOException("Unsupported version: " + headerValue);
                        }
                    }
                } else {
                    // The first field after a blank line creates the record, assumed complete
                    // unless an Exception field follows.
                    if (currentTransaction == null) {
                        currentTransaction = new TransactionRecord();
                        currentTransaction.setStatus(ProxyEventStatus.COMPLETE);
                        transactions.add(currentTransaction);
                    }
                    try {
                        // Fields given in block form reach these branches with a null value, and
                        // numeric fields then fail in parsing.
                        if (headerName.equals("Method")) {
                            currentTransaction.setMethod(headerValue);
                        } else if (headerName.equals("Protocol-Version")) {
                            currentTransaction.setProtocolVersion(headerValue);
                        } else if (headerName.equals("Protocol")) {
                            currentTransaction.setProtocol(headerValue);
                        } else if (headerName.equals("Host")) {
                            currentTransaction.setHost(headerValue);
                        } else if (headerName.equals("Port")) {
                            currentTransaction.setPort(Integer.parseInt(headerValue));
                        } else if (headerName.equals("File")) {
                            currentTransaction.setPathAndQuery(headerValue);
                        } else if (headerName.equals("Remote-Address")) {
                            // A literal address is parsed directly, but a host name is resolved,
                            // and UnknownHostException propagates as the IOException.
                            currentTransaction.setRemoteAddress(InetAddress.getByName(headerValue));
                        } else if (headerName.equals("Client-Address")) {
                            currentTransaction.setClientAddress(InetAddress.getByName(headerValue));
                        } else if (headerName.equals("Start-Time")) {
                            currentTransaction.setStartTime(IsoDateUtil.parseIsoDate(headerValue));
                        } else if (headerName.equals("DNS-Duration")) {
                            currentTransaction.setDnsDuration(Long.parseLong(headerValue));
                        } else if (headerName.equals("Connect-Duration")) {
                            currentTransaction.setConnectDuration(Long.parseLong(headerValue));
                        } else if (headerName.equals("Request-Begin-Time")) {
                            currentTransaction.setRequestBeginTime(IsoDateUtil.parseIsoDate(headerValue));
                        } else if (headerName.equals("Request-Time")) {
                            currentTransaction.setRequestCompleteTime(IsoDateUtil.parseIsoDate(headerValue));
                        } else if (headerName.equals("Response-Time")) {
                            currentTransaction.setResponseBeginTime(IsoDateUtil.parseIsoDate(headerValue));
                        } else if (headerName.equals("End-Time")) {
                            currentTransaction.setEndTime(IsoDateUtil.parseIsoDate(headerValue));
                        } else if (headerName.equals("Request-Header-Size")) {
                            currentTransaction.setRequestHeaderSize(Integer.parseInt(headerValue));
                        } else if (headerName.equals("Response-Header-Size")) {
                            currentTransaction.setResponseHeaderSize(Integer.parseInt(headerValue));
                        } else if (headerName.equals("Request-Body-Size")) {
                            currentTransaction.setRequestSize(Long.parseLong(headerValue));
                        } else if (headerName.equals("Response-Body-Size")) {
                            currentTransaction.setResponseSize(Long.parseLong(headerValue));
                        } else if (headerName.equals("Exception")) {
                            currentTransaction.setErrorMessage(headerValue);
                            // Replaces the COMPLETE status set when the record was created.
                            currentTransaction.setStatus(ProxyEventStatus.EXCEPTION);
                        } else if (headerName.equals("Request-Body-Decoded")) {
                            currentTransaction.setRequestBodyDecoded(Boolean.valueOf(headerValue));
                        } else if (headerName.equals("Response-Body-Decoded")) {
                            currentTransaction.setResponseBodyDecoded(Boolean.valueOf(headerValue));
                        } else if (headerName.equals("Request-Header")) {
                            // Uses the Protocol-Version already read for this record, so that
                            // field must come before the header blocks; otherwise the record's
                            // earlier value (null for a fresh record) is used.
                            httpProtocolVersion = currentTransaction.getProtocolVersion();
                            currentTransaction.setRequestHeader(parseHttpFields(bodyBytes, true, httpProtocolVersion));
                        } else if (headerName.equals("Response-Header")) {
                            httpProtocolVersion = currentTransaction.getProtocolVersion();
                            currentTransaction.setResponseHeader(parseHttpFields(bodyBytes, false, httpProtocolVersion));
                        } else if (headerName.equals("Request-Body")) {
                            currentTransaction.setRequestBody(bodyBytes);
                        } else if (headerName.equals("Response-Body")) {
                            currentTransaction.setResponseBody(bodyBytes);
                        } else {
                            // Unknown fields are logged and skipped rather than failing the
                            // import.
                            log.warn("Unrecognized field: " + headerName);
                        }
                    } catch (DateTimeParseException | NumberFormatException e) {
                        // Reports the raw, undecoded line together with the lagging loop count.
                        throw new IOException("Failed to parse value on line " + lineNumber + ": " + rawLine, e);
                    }
                }
            } else if (inHeader) {
                // a blank line ends the file header
                inHeader = false;
            } else {
                // a blank line ends the current transaction
                currentTransaction = null;
            }

            ++lineNumber;
        }

        // With no session given, a new one is created; otherwise records are added to the caller's
        // session.
        if(existing==null){
            existing=new Session2();
        }

        // Records are added only after the whole file has parsed, so a failure part way leaves the
        // session unchanged.
        for (TransactionRecord transaction : transactions) {
            existing.add(transaction);
        }

        return existing;
        } finally {
            // Runs on success and on every exception, closing the file opened above.
            this.reader.close();
        }
    }

    /**
     * Parses a header block into the field type chosen for the protocol version, reading it as
     * request or response headers; the temporary stream is closed by try-with-resources.
     */
    private static HttpFields parseHttpFields(byte[] data, boolean isRequest, String version) throws IOException {
        try (HttpHeaderInputStream headerInputStream = new HttpHeaderInputStream(new ByteArrayInputStream(data))){
            HttpFields httpFields = HttpFieldsFactory.forProtocol(version);
            httpFields.read(headerInputStream, isRequest);
            return httpFields;
        }
    }
}
