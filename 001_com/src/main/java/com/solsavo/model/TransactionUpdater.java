/*
 * Copies the state of a proxy event into a transaction record at each stage of an exchange. Most
 * entry points end by calling populateTransaction. That method copies timing, TLS, header, size,
 * address and status fields. It also folds note and property lists queued on the event into the
 * record and removes them so a later call does not apply them twice, then fires a change event.
 * Body chunks collect in per-direction holders on the record, with listener updates throttled to
 * about one per second. They are copied into the record's body bytes, when held in memory, once a
 * whole buffer is set or the transaction terminates.
 */
package com.solsavo.model;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Iterator;
import java.util.List;

/**
 * Utility for populating and updating a {@link TransactionRecord} based on an incoming 
 * {@link com.xk72.proxy.ProxyEvent}.
 */
public class TransactionUpdater {

    /**
     * Value is List\<NameValuePair\>
     */
    public static final String TRANSACTION_PROPERTIES_ATTRIBUTE = TransactionUpdater.class.getName() + ".TRANSACTION_PROPERTIES";

    /**
     * All members are static, so no instance is created.
     */
    private TransactionUpdater() {
    }

    /**
     * Sets every copied field again from the event's current values on each call, so it can run
     * repeatedly as the exchange progresses; notes are the one field that is appended to rather
     * than replaced.
     */
    public static void populateTransaction(TransactionRecord t, ProxyEvent e) {
        t.setMethod(e.getMethod());
        t.setProtocol(e.getProtocol());
        t.setHost(e.getHost());
        t.setPort(e.getPort());
        t.setActualPort(e.getPortOrDefault());
        t.setPathAndQuery(e.getFile());
        t.setProtocolVersion(e.getProtocolVersion());
        t.setStartTime(e.getStartTime());
        t.setEndTime(e.getEndTime());
        t.setDnsDuration(e.getDnsDuration());
        t.setConnectDuration(e.getConnectDuration());
        t.setSslDuration(e.getSslDuration());

        t.setRequestBeginTime(e.getRequestBeginTime());
        t.setRequestCompleteTime(e.getRequestCompleteTime());
        t.setResponseBeginTime(e.getResponseBeginTime());
        t.setKeptAlive(e.isKeptAlive());
        t.setClientKeptAlive(e.isClientKeptAlive());
        t.setTunnel(e.isTunnel());
        t.setWebSocket(e.isWebSocket());
        t.setCipherSuite(e.getCipherSuite());
        t.setClientProposedCipherSuites(e.getClientProposedCipherSuites());
        t.setClientCipherSuite(e.getClientCipherSuite());
        t.setProposedCipherSuites(e.getProposedCipherSuites());
        t.setSslSessionId(e.getSslSessionID());
        t.setClientSslSessionId(e.getClientSslSessionID());
        t.setProposedSslSessionId(e.getProposedSslSessionID());
        t.setClientProposedSslSessionId(e.getClientProposedSslSessionID());
        t.setSslProtocol(e.getSslProtocol());
        t.setProposedSslProtocol(e.getProposedSslProtocol());
        t.setClientSslProtocol(e.getClientSslProtocol());
        t.setClientProposedSslProtocol(e.getClientProposedSslProtocol());
        t.setAlpnProtocol(e.getAlpnProtocol());
        t.setClientProposedAlpnProtocols(e.getClientProposedAlpnProtocols());
        t.setProposedAlpnProtocols(e.getProposedAlpnProtocols());
        t.setClientCertificates(e.getClientCertificates());
        t.setServerCertificates(e.getServerCertificates());
        t.setClientProposedExtensions(e.getClientProposedExtensions());
        t.setClientExtensions(e.getClientExtensions());
        t.setProposedExtensions(e.getProposedExtensions());
        t.setServerExtensions(e.getServerExtensions());
        t.setSslAlert(e.getSslAlert());

        // Headers are cloned so the record keeps its own header object rather than the event's; a
        // null header stays null.
        t.setRequestHeader(e.getRequestHeader() != null ? e.getRequestHeader().clone() : null);
        t.setRequestSize(e.getRequestSize());
        t.setRequestHeaderSize(e.getRequestHeaderSize());
        t.setRequestHandshakeSize(e.getRequestHandshakeSize());
        t.setResponseHeader(e.getResponseHeader() != null ? e.getResponseHeader().clone() : null);
        t.setResponseSize(e.getResponseSize());
        t.setResponseHeaderSize(e.getResponseHeaderSize());
        t.setResponseHandshakeSize(e.getResponseHandshakeSize());

        // The exception is stored as the text from ExceptionMessages.describeException, or null
        // when the event has none.
        t.setException(e.getException() != null ? 
            ExceptionMessages.describeException(e.getException()) : null);
        t.setStatus(e.getStatus());
        t.setResponseBodyDecoded(e.isResponseBodyDecoded());
        t.setRequestBodyDecoded(e.isRequestBodyDecoded());

        t.setRemoteAddress(e.getRemoteAddress());
        t.setClientAddress(e.getClientAddress());
        t.setClientPort(e.getClientPort());
        t.setClientLocalPort(e.getClientLocalPort());
        t.setRemoteLocalPort(e.getRemoteLocalPort());
        t.setConnectionAttributes(e.getConnectionAttributes());

        t.setTags(e.getTags());

        List notes;
        // Queued notes are joined with newlines and placed after any existing notes with one more
        // newline; existing notes A with queued notes B and C become A, newline, B, newline, C.
        if ((notes = e.getListAttribute("com.solsavo.NOTES")) != null) {
            StringBuffer sb;
            sb = new StringBuffer();

            for (Iterator i = notes.iterator(); i.hasNext(); ) {
                sb.append((String)i.next());
                if (i.hasNext()) {
                    sb.append('\n');
                }
            }
            String buf;
            String existingNotes;
            if ((existingNotes = t.getNotes()) == null) {
                buf = sb.toString();
            } else {
                buf = existingNotes + "\n" + sb;
            }
            t.setNotes(buf);
            // Removing the attribute stops the next populate call from appending the same notes
            // again.
            e.removeAttribute("com.solsavo.NOTES");
        }

        List properties;
        // Each queued NameValuePair is set as a record property by name, and the attribute is then
        // removed so the properties are not applied again on the next call.
        if ((properties = e.getListAttribute(TRANSACTION_PROPERTIES_ATTRIBUTE)) != null) {
            for (Iterator i = properties.iterator(); i.hasNext(); ) {
                NameValuePair nvp;
                t.setProperty((nvp = (NameValuePair)i.next()).getName(), nvp.getValue());
            }
            e.removeAttribute(TRANSACTION_PROPERTIES_ATTRIBUTE);
        }

        // The change event fires only after all fields, notes and properties are set, so listeners
        // see the whole update at once.
        t.fireChanged(new ModelEvent(t));
    }

    /** The name under which the 003 callers (breakpoints, validator) reach populateTransaction. */
    public static void populateFromEvent(TransactionRecord t, ProxyEvent e) {
        populateTransaction(t, e);
    }

    public static void populateRequest(TransactionRecord t, ProxyEvent e) {
        // Records the request header size against the current time on the request flow before
        // copying the event.
        t.requestFlow.recordObservation(System.currentTimeMillis(), e.getRequestHeaderSize());
        populateTransaction(t, e);
    }

    public static void populateResponse(TransactionRecord t, ProxyEvent e) {
        // Records the response header size against the current time on the response flow before
        // copying the event.
        t.responseFlow.recordObservation(System.currentTimeMillis(), e.getResponseHeaderSize());
        populateTransaction(t, e);
    }

    public static void populateOnStart(TransactionRecord t, ProxyEvent e) {
        populateTransaction(t, e);
    }

    public static void populateOnUpdate(TransactionRecord t, ProxyEvent e) {
        populateTransaction(t, e);
    }

    public static void populateOnComplete(TransactionRecord t, ProxyEvent e) {
        populateTransaction(t, e);
    }

    /**
     * Creates the request holder on first use, appends the first n bytes of buffer to it, and
     * records n bytes on the request flow.
     */
    public static void appendRequestBody(TransactionRecord t, ProxyEvent e, byte[] buffer, int n) {
        TransactionBody requestBody;
        if ((requestBody = t.requestBodyHolder) == null) {
            requestBody = new TransactionBody();
            t.requestBodyHolder = requestBody;
        }
        
        requestBody.append(buffer, n);
        t.requestFlow.recordObservation(System.currentTimeMillis(), n);

        // notify listeners at most once per second while the body is streaming
        if (System.currentTimeMillis() - t.scratchSize > 1000L) {
            // scratchSize holds the time of the last throttled notification and is shared with
            // appendResponseBody; with it at 10000 ms, a chunk at 10800 ms only appends, while one
            // at 11001 ms copies the event and resets it to the current time.
            populateTransaction(t, e);
            t.scratchSize = System.currentTimeMillis();
        }
    }

    public static void setRequestBuffer(TransactionRecord t, ProxyEvent e) {
        // A non-null receiving buffer replaces any holder built from earlier chunks with one
        // holding just that buffer's bytes; with no buffer the existing holder is kept and still
        // flushed.
        if (e.getReceivingBuffer() != null) {
            TransactionBody requestBody;
            requestBody = new TransactionBody();
            requestBody.append(e.getReceivingBuffer(), e.getReceivingBufferLength());
            t.requestBodyHolder = requestBody;
            t.requestFlow.recordObservation(System.currentTimeMillis(), e.getReceivingBufferLength());
        }

        // Flushing before populate puts the body bytes on the record before the change event
        // fires.
        flushRequestBuffer(t);
        populateTransaction(t, e);
    }

    public static void appendResponseBody(TransactionRecord t, ProxyEvent e, byte[] buffer, int n) {
        TransactionBody responseBody;
        if ((responseBody = t.responseBodyHolder) == null) {
            responseBody = new TransactionBody();
            t.responseBodyHolder = responseBody;
        }
        responseBody.append(buffer, n);
        t.responseFlow.recordObservation(System.currentTimeMillis(), n);

        // notify listeners at most once per second while the body is streaming
        if (System.currentTimeMillis() - t.scratchSize > 1000L) {
            populateTransaction(t, e);
            t.scratchSize = System.currentTimeMillis();
        }
    }

    public static void setResponseBuffer(TransactionRecord t, ProxyEvent e) {
        if (e.getReceivingBuffer() != null) {
            TransactionBody responseBody;
            responseBody = new TransactionBody();
            responseBody.append(e.getReceivingBuffer(), e.getReceivingBufferLength());
            t.responseBodyHolder = responseBody;
            t.responseFlow.recordObservation(System.currentTimeMillis(), e.getReceivingBufferLength());
        }

        // Flushing before populate puts the response bytes on the record before the change event
        // fires.
        flushResponseBuffer(t);
        populateTransaction(t, e);
    }

    public static void noOp() {
    }

    /**
     * Passes the message straight to the record, without copying event fields or firing a change
     * event here.
     */
    public static void addClientWebSocketMessage(TransactionRecord t, WebSocketMessage m) {
        t.recordSentMessage(m);
    }

    public static void addServerWebSocketMessage(TransactionRecord t, WebSocketMessage m) {
        t.recordReceivedMessage(m);
    }

    public static void addClientParseAbortedNote(TransactionRecord t, ProxyEvent e) {
        // The note is queued on the event, then populateTransaction appends it to the record's
        // notes and clears the queue.
        e.addToListAttribute("com.solsavo.NOTES", "Parsing of client WebSocket messages aborted due to invalid protocol or oversized content");
        populateTransaction(t, e);
    }

    public static void addServerParseAbortedNote(TransactionRecord t, ProxyEvent e) {
        e.addToListAttribute("com.solsavo.NOTES", "Parsing of server WebSocket messages aborted due to invalid protocol or oversized content");
        populateTransaction(t, e);
    }

    public static void populateOnTerminate(TransactionRecord t, ProxyEvent e) {
        // Both bodies are flushed first so the final change event carries them.
        flushRequestBuffer(t);
        flushResponseBuffer(t);

        // A shutdown request on the connection queues a note before populate, so it lands in the
        // record's notes in this same call.
        if (e.getConnection() != null && e.getConnection().isShutdownRequested()) {
            e.addToListAttribute("com.solsavo.NOTES", "Transaction was manually terminated");
        }

        populateTransaction(t, e);
        // The connection is detached only after the last populate has copied the event.
        t.detachConnection();
    }

    /**
     * Does nothing without a holder; otherwise consolidates it and copies its bytes onto the
     * record only when the body is held in memory, leaving the record's request body unchanged in
     * any other case.
     */
    private static void flushRequestBuffer(TransactionRecord t) {
        TransactionBody requestBody;
        if ((requestBody = t.requestBodyHolder) != null) {
            requestBody.consolidate();
            if (requestBody.isMemoryOnly()) {
                t.setRequestBody(requestBody.getBytes());
            }
        }
    }

    /**
     * Same as the request flush but for the response holder and the record's response body.
     */
    private static void flushResponseBuffer(TransactionRecord t) {
        TransactionBody responseBody;
        if ((responseBody = t.responseBodyHolder) != null) {
            responseBody.consolidate();
            if (responseBody.isMemoryOnly()) {
                t.setResponseBody(responseBody.getBytes());
            }
        }
    }
}
