/*
 * Reads a plain-text HTTP trace file and turns it into a TraceSession holding one ExchangeRecord
 * per recorded exchange. importSession reads the file line by line as "Name: value" fields or
 * "Name:<<TERM" block values whose raw bytes run up to a line equal to TERM. The first blank line
 * ends a preface, in which only HTTP-Trace-Version is checked; each later blank line closes the
 * current exchange. Block values for request and response headers go through parseHeaders, which
 * rebuilds HttpFields from the stored bytes. The current field's name, value, body and line count
 * live in instance fields that each call to importSession overwrites.
 */
package com.solsavo.export;

import com.solsavo.model.ExchangeRecord;
import com.solsavo.model.TraceSession;
import com.xk72.proxy.HttpFieldsFactory;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.LineInputStream;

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

/**
 * Stateful importer: the fields below are overwritten on each line, so one instance should parse
 * one file at a time.
 */
@Slf4j
public final class SessionTraceImporter implements TraceImporter {
   
	/**
	 * Reusable chunk buffer for reading block values; 8192 bytes per read, set up once in the
	 * constructor.
	 */
	private final byte[] buffer;
    /**
     * Name of the current field, or null for a blank line, which is how the dispatch below tells
     * fields from separators.
     */
    private String headerName;
    /**
     * Text after ": ", or null when the field was a block value.
     */
    private String headerValue;
    /**
     * Raw bytes of the last block value, or null after a ": " field.
     */
    private byte[] bodyBytes;
    private LineInputStream reader;
    /**
     * Incremented once per pass of the main loop, so lines consumed inside a block value are not
     * counted in error messages.
     */
    private int lineNumber;

    public SessionTraceImporter() {
        super();
        this.buffer = new byte[8192];
    }
    
    /**
     * Builds records in a local list and adds them to the session only after the whole file
     * parsed, so a failing file adds nothing to a passed-in session.
     */
    @Override
    @SneakyThrows
	public final @NonNull TraceSession importSession(final File file, TraceSession session) {
        // True until the first blank line; while true, fields belong to the file preface rather
        // than to an exchange.
        boolean prefaceFound = true;
        // Null means the next field starts a new record.
        ExchangeRecord exchange = null;
        String nextLine;
        int detailsStartIndex = -1;
        String terminatorText;
        byte[] terminator;
        int len;
        boolean matched;
        int i;
        // Opened before the try, so if opening the file fails there is no reader for the finally
        // block to close.
        this.reader = new LineInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
        	this.lineNumber = 1;
	        List<ExchangeRecord> exchanges = new ArrayList<>();
	        for (String nextLine2 = this.reader.readLine(); nextLine2 != null; nextLine2 = this.reader.readLine()) {
	            nextLine = LineInputStream.decode(nextLine2, "UTF-8");
	            if (nextLine.length() > 0) {
	                // Position of the colon; a line with no colon yields -1, so substring(0, -1)
	                // throws and is reported as a malformed line.
	                detailsStartIndex = nextLine.indexOf(58);
	                try {
	                    this.headerName = nextLine.substring(0, detailsStartIndex);
	                    // A colon as the last character makes charAt throw, which is also reported
	                    // as malformed.
	                    if (nextLine.charAt(detailsStartIndex + 1) == ' ') {
	                        this.headerValue = nextLine.substring(detailsStartIndex + 2);
	                        this.bodyBytes = null;
	                    } else if (nextLine.charAt(detailsStartIndex + 1) == '<' && nextLine.charAt(detailsStartIndex + 2) == '<') {
	                        // Block value: raw bytes up to a line holding the terminator
	                        terminatorText = nextLine.substring(detailsStartIndex + 3);
	                        // Byte form of the terminator, compared against raw chunk bytes rather
	                        // than decoded text.
	                        terminator = LineInputStream.getBytes(terminatorText);
	                        this.headerValue = null;
	                        ByteArrayOutputStream temp = new ByteArrayOutputStream(8192);
	                        
	                        // Only the start of each chunk is compared, so the terminator is found
	                        // only when it begins a chunk returned by readChunk.
	                        len = this.reader.readChunk(this.buffer, 0, this.buffer.length);
	                        while (len != -1) {
	                            if (len >= terminator.length) {
	                                matched = true;
	                                for (i = 0; i < terminator.length; i++) {
	                                    if (this.buffer[i] != terminator[i]) {
	                                        matched = false;
	                                        break;
	                                    }
	                                }
	                            } else {
	                            	matched = false;
	                            }
	                            if (matched) {
	                                // Pushes the terminator chunk back so the readLine below
	                                // consumes it as a whole line and checks it.
	                                this.reader.unread(this.buffer, 0, len);
	                                break;
	                            }
	                            temp.write(this.buffer, 0, len);
	                            len = this.reader.readChunk(this.buffer, 0, this.buffer.length);
	                        }
	                        // Everything read before the terminator, possibly empty when the
	                        // terminator comes right away.
	                        this.bodyBytes = temp.toByteArray();
	                        nextLine = this.reader.readLine();
	                        // Trimmed so trailing whitespace around the terminator is tolerated;
	                        // end of file before it is an error.
	                        if (nextLine == null || !nextLine.trim().equals(terminatorText)) {
	                            throw new IOException("Block incorrectly terminated at line " + (this.lineNumber) + ": " + nextLine);
	                        }
	                    } else {
	                        throw new IOException("Malformed line near " + (this.lineNumber) + ": " + nextLine);
	                    }
	                } catch (StringIndexOutOfBoundsException e) {
	                    throw new IOException("Malformed line near " + (this.lineNumber) + ": " + nextLine);
	                } catch (NumberFormatException e2) {
	                    throw new IOException("Malformed line near " + (this.lineNumber) + ": " + nextLine);
	                }
	            } else {
	            	// A blank line marks a boundary and is handled by the separator branch below.
	            	this.headerName = null;
	            }
	            if (this.headerName != null) {
	            	if (!prefaceFound) {
	            		// Created lazily on the first field after a blank line and marked COMPLETE
	            		// unless an Exception field later changes that.
	            		if (exchange == null) {
	            			exchange = new ExchangeRecord();
	            			exchange.setStatus(ProxyEventStatus.COMPLETE);
	            			exchanges.add(exchange);
	            		}
	                    try {
	                        if (this.headerName.equals("Method")) {
	                            exchange.setMethod(this.headerValue);
	                        } else if (this.headerName.equals("Protocol-Version")) {
	                            exchange.setProtocolVersion(this.headerValue);
	                        } else if (this.headerName.equals("Protocol")) {
	                            exchange.setProtocol(this.headerValue);
	                        } else if (this.headerName.equals("Host")) {
	                            exchange.setHost(this.headerValue);
	                        } else if (this.headerName.equals("Port")) {
	                            exchange.setPort(Integer.parseInt(this.headerValue));
	                        } else if (this.headerName.equals("File")) {
	                            exchange.setFile(this.headerValue);
	                        } else if (this.headerName.equals("Remote-Address")) {
	                            exchange.setRemoteAddress(InetAddress.getByName(this.headerValue));
	                        } else if (this.headerName.equals("Client-Address")) {
	                            exchange.setClientAddress(InetAddress.getByName(this.headerValue));
	                        } else if (this.headerName.equals("Start-Time")) {
	                            exchange.setStartTime(TimeParser.parse(this.headerValue));
	                        } else if (this.headerName.equals("DNS-Duration")) {
	                            exchange.setDnsDuration(Long.valueOf(Long.parseLong(this.headerValue)));
	                        } else if (this.headerName.equals("Connect-Duration")) {
	                            exchange.setConnectDuration(Long.valueOf(Long.parseLong(this.headerValue)));
	                        } else if (this.headerName.equals("Request-Begin-Time")) {
	                            exchange.setRequestBeginTime(TimeParser.parse(this.headerValue));
	                        } else if (this.headerName.equals("Request-Time")) {
	                            exchange.setRequestTime(TimeParser.parse(this.headerValue));
	                        } else if (this.headerName.equals("Response-Time")) {
	                            exchange.setResponseTime(TimeParser.parse(this.headerValue));
	                        } else if (this.headerName.equals("End-Time")) {
	                            exchange.setEndTime(TimeParser.parse(this.headerValue));
	                        } else if (this.headerName.equals("Request-Header-Size")) {
	                            exchange.setRequestHeaderSize(Integer.parseInt(this.headerValue));
	                        } else if (this.headerName.equals("Response-Header-Size")) {
	                            exchange.setResponseHeaderSize(Integer.parseInt(this.headerValue));
	                        } else if (this.headerName.equals("Request-Body-Size")) {
	                            exchange.setRequestBodySize((long) Integer.parseInt(this.headerValue));
	                        } else if (this.headerName.equals("Response-Body-Size")) {
	                            exchange.setResponseBodySize((long) Integer.parseInt(this.headerValue));
	                        } else if (this.headerName.equals("Exception")) {
	                            exchange.setException(this.headerValue);
	                            // Overrides the COMPLETE status given at creation.
	                            exchange.setStatus(ProxyEventStatus.EXCEPTION);
	                        } else if (this.headerName.equals("Request-Body-Decoded")) {
	                            // Boolean.valueOf gives true only for "true" in any letter case;
	                            // anything else, including null, gives false.
	                            exchange.setRequestBodyDecoded(Boolean.valueOf(this.headerValue).booleanValue());
	                        } else if (this.headerName.equals("Response-Body-Decoded")) {
	                            exchange.setResponseBodyDecoded(Boolean.valueOf(this.headerValue).booleanValue());
	                        } else if (this.headerName.equals("Request-Header")) {
	                            // Needs the block value in bodyBytes, and the protocol version
	                            // chosen so far, so Protocol-Version must come earlier in the
	                            // record to affect which HttpFields type is built.
	                            exchange.setRequestHeaders(parseHeaders(this.bodyBytes, true, exchange.getProtocolVersion()));
	                        } else if (this.headerName.equals("Response-Header")) {
	                            exchange.setResponseHeaders(parseHeaders(this.bodyBytes, false, exchange.getProtocolVersion()));
	                        } else if (this.headerName.equals("Request-Body")) {
	                            exchange.setRequestBody(this.bodyBytes);
	                        } else if (this.headerName.equals("Response-Body")) {
	                            exchange.setResponseBody(this.bodyBytes);
	                        } else {
	                            // Unknown fields are logged and skipped rather than failing the
	                            // import.
	                            log.warn("Unrecognized field: " + this.headerName);
	                        }
	                    } catch (DateTimeParseException dtpe) {
	                        throw new IOException("Failed to parse value on line " + lineNumber + ": " + nextLine2, dtpe);
	                    }
	                } else if (this.headerName.equals("HTTP-Trace-Version")) {
	                    if (this.headerValue == null) {
	                        throw new IOException("Invalid version header");
	                    }
	                    // Plain string comparison: "1.0" and "0.9" pass, "1.1" is rejected.
	                    if (this.headerValue.compareTo("1.0") > 0) {
	                        throw new IOException("Unsupported version: " + this.headerValue);
	                    }
	                }
	            } else {
	            	// Example: preface, blank, fields A, blank, fields B gives two records; a
	            	// further blank line with no fields after it adds none.
	            	if (prefaceFound)
	            		prefaceFound = false;
	            	else exchange = null;
	            }
	            this.lineNumber++;
	        }
	        // A null session argument means a fresh session is returned.
	        if (session == null) {
	        	session = new TraceSession();
	        }
	        for (ExchangeRecord importedExchange : exchanges) {
        		session.addExchange(importedExchange);
        	}
			return session;
	    } finally {
	    	// Closed on success and on every failure path after opening.
	    	this.reader.close();
	    }
     }

    /**
     * Reparses stored header bytes with a fresh stream; request selects request-line versus
     * status-line parsing in HttpFields.read.
     */
    private static HttpFields parseHeaders(final byte[] bytes, final boolean request, final String version) throws IOException {
    	try (LineInputStream ir = new LineInputStream(new ByteArrayInputStream(bytes))) {
	        // The HttpFields type is picked from the version string, which may be null if no
	        // Protocol-Version field came first.
	        final HttpFields headers = HttpFieldsFactory.create(version);
	        headers.read(ir, request);
	        return headers;
    	}
    }
}
