/*
 * Defines the columns of the session sequence table, computes each column's cell value from a
 * TransactionRecord, and supplies the editing rules and sizing hints for each column. get switches
 * on the constant, derives durations with between and sizes from the record's size getters, and
 * returns null where a part is missing. getDecoratedTransactionValue and transactionOf reach the
 * record through a TransactionProvider, so the same columns serve nodes that are not records
 * themselves. Only NOTES can be written back, through setValue.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionProvider;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;

import java.net.InetAddress;
import java.util.Date;
import java.util.Set;

/**
 * The fixed columns of the session sequence table, one constant per column. A column's model index
 * is the constant's ordinal and its identifier in stored column states is the constant's name, so
 * constants must not be reordered or renamed (the order is the one of the stored identifiers).
 */
public enum TransactionField {
    /**
     * ICON's cell value is the record itself (see get), which matches its TransactionRecord column
     * class.
     */
    ICON("", "Icon", TransactionRecord.class),
    HTTP_STATUS("Code", "Response Code", Integer.class),
    HTTP_METHOD("Method", "Method", String.class),
    HOST("Host", "Host", String.class),
    PATH("Path", "Path", String.class),
    REQUEST_TIME("Start", "Request Start Time", Date.class),
    REQUEST_END_TIME("Request End", "Request End Time", Date.class),
    RESPONSE_TIME("Response Start", "Response Start Time", Date.class),
    RESPONSE_END_TIME("End", "Response End Time", Date.class),
    DURATION("Duration", "Duration (ms)", Long.class),
    DNS_DURATION("DNS", "DNS Duration (ms)", Long.class),
    CONNECT_DURATION("Connect", "Connect Duration (ms)", Long.class),
    SSL_DURATION("TLS Handshake", "TLS Handshake Duration (ms)", Long.class),
    LATENCY("Latency", "Latency (ms)", Long.class),
    REQUEST_DURATION("Request", "Request Duration (ms)", Long.class),
    RESPONSE_DURATION("Response", "Response Duration (ms)", Long.class),
    TOTAL_SIZE("Size", "Total Size (bytes)", Long.class),
    REQUEST_HANDSHAKE_SIZE("Request Handshake", "Request Handshake Size (bytes)", Long.class),
    REQUEST_HEADER_SIZE("Request Header", "Request Header Size (bytes)", Long.class),
    REQUEST_BODY_SIZE("Request Body", "Request Body Size (bytes)", Long.class),
    REQUEST_SIZE("Request Size", "Request Size (bytes)", Long.class),
    RESPONSE_HANDSHAKE_SIZE("Response Handshake", "Response Handshake Size (bytes)", Long.class),
    RESPONSE_HEADER_SIZE("Response Header", "Response Header Size (bytes)", Long.class),
    RESPONSE_BODY_SIZE("Response Body", "Response Body Size (bytes)", Long.class),
    RESPONSE_SIZE("Response Size", "Response Size (bytes)", Long.class),
    PROTOCOL("Protocol", "Protocol", String.class),
    KEPT_ALIVE("Kept Alive", "Kept Alive", Boolean.class),
    CLIENT_KEPT_ALIVE("Client Kept Alive", "Client Kept Alive", Boolean.class),
    CONTENT_TYPE("Content-Type", "Response Content-Type", String.class),
    REQUEST_CONTENT_ENCODING("Request Encoding", "Request Content-Encoding", String.class),
    RESPONSE_CONTENT_ENCODING("Response Encoding", "Response Content-Encoding", String.class),
    REMOTE_ADDRESS("Remote Address", "Remote Address", String.class),
    REMOTE_IP("Remote IP", "Remote IP Address", String.class),
    REMOTE_PORT("Remote Port", "Remote Port", Integer.class),
    CLIENT_ADDRESS("Client Address", "Client Address", String.class),
    CLIENT_IP("Client IP", "Client IP Address", String.class),
    CLIENT_PORT("Client Port", "Client Port", Integer.class),
    STATUS("Status", "Status", String.class),
    INFO("Info", "Info", String.class),
    TAGS("Tags", "Tags", String.class),
    NOTES("Notes", "Notes", String.class);

    /**
     * name is the short header and fullName the longer label; getReferenceValue compares their
     * lengths.
     */
    private final String name;
    private final String fullName;
    private final Class<?> type;

    TransactionField(String name, String fullName, Class<?> type) {
        this.name = name;
        this.fullName = fullName;
        this.type = type;
    }

    /**
     * The column header; also the column's identifier in the table's column model.
     */
    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public Class<?> getType() {
        return type;
    }

    /**
     * The value of this column for a node that stands for a transaction (a message of a
     * transaction, for example): the transaction's value.
     */
    public Object getDecoratedTransactionValue(TransactionProvider provider) {
        // A provider without a transaction gives null for every column, and get is not called.
        TransactionRecord t = provider.getTransaction();
        return t == null ? null : get(t);
    }

    public Object get(TransactionRecord t) {
        switch (this) {
            case ICON:
                return t;
            // A status of 0 or below gives an empty cell rather than a number; 200 gives Integer
            // 200.
            case HTTP_STATUS: {
                int status = t.getHttpStatus();
                return status > 0 ? Integer.valueOf(status) : null;
            }
            case HTTP_METHOD:
                return t.getMethod();
            case HOST:
                return t.getHost();
            case PATH:
                return t.getPathAndQuery();
            case REQUEST_TIME:
                return t.getStartTime();
            case REQUEST_END_TIME:
                return t.getRequestCompleteTime();
            case RESPONSE_TIME:
                return t.getResponseBeginTime();
            case RESPONSE_END_TIME:
                return t.getEndTime();
            // Start 10:00:00.000 and end 10:00:01.250 give 1250 ms; a missing time on either side
            // gives null.
            case DURATION:
                return between(t.getStartTime(), t.getEndTime());
            case DNS_DURATION:
                return t.getDnsDuration();
            case CONNECT_DURATION:
                return t.getConnectDuration();
            case SSL_DURATION:
                return t.getSslDuration();
            // Latency runs from getRequestCompleteTime to getResponseBeginTime, for example 120 ms
            // when the response begins 120 ms after the request completes.
            case LATENCY:
                return between(t.getRequestCompleteTime(), t.getResponseBeginTime());
            case REQUEST_DURATION:
                return between(t.getRequestBeginTime(), t.getRequestCompleteTime());
            case RESPONSE_DURATION:
                return between(t.getResponseBeginTime(), t.getEndTime());
            // Sum of the two sizes, for example 300 + 1200 = 1500 bytes.
            case TOTAL_SIZE:
                return t.getRequestSize() + t.getResponseSize();
            // The cast makes the boxed value a Long, matching the Long type these columns declare.
            case REQUEST_HANDSHAKE_SIZE:
                return (long) t.getRequestHandshakeSize();
            case REQUEST_HEADER_SIZE:
                return (long) t.getRequestHeaderSize();
            // The body is what remains of the request size after the header and handshake, clamped
            // at 0: 1000 - 200 - 0 gives 800, while a header larger than the total gives 0 instead
            // of a negative number.
            case REQUEST_BODY_SIZE:
                return Math.max(0L, t.getRequestSize() - t.getRequestHeaderSize() - t.getRequestHandshakeSize());
            case REQUEST_SIZE:
                return t.getRequestSize();
            case RESPONSE_HANDSHAKE_SIZE:
                return (long) t.getResponseHandshakeSize();
            case RESPONSE_HEADER_SIZE:
                return (long) t.getResponseHeaderSize();
            case RESPONSE_BODY_SIZE:
                return t.getResponseBodySize();
            case RESPONSE_SIZE:
                return t.getResponseSize();
            case PROTOCOL:
                return t.getProtocolVersion();
            case KEPT_ALIVE:
                return t.getKeptAlive();
            case CLIENT_KEPT_ALIVE:
                return t.getClientKeptAlive();
            case CONTENT_TYPE: {
                Fields header = t.getResponseHeader();
                // A record without a response header gives null instead of failing.
                return header == null ? null : header.getField("Content-Type");
            }
            case REQUEST_CONTENT_ENCODING:
                return t.getRequestContentEncoding();
            case RESPONSE_CONTENT_ENCODING:
                return t.getResponseContentEncoding();
            // InetAddress.getHostName may do a reverse name lookup, while REMOTE_IP uses
            // getHostAddress for the literal address text.
            case REMOTE_ADDRESS:
                return hostOf(t.getRemoteAddress());
            case REMOTE_IP:
                return ipOf(t.getRemoteAddress());
            // The port is shown only when an address is known, so a record without a remote
            // address gets an empty cell instead of a port number.
            case REMOTE_PORT:
                return t.getRemoteAddress() == null ? null : Integer.valueOf(t.getActualPort());
            case CLIENT_ADDRESS:
                return hostOf(t.getClientAddress());
            case CLIENT_IP:
                return ipOf(t.getClientAddress());
            case CLIENT_PORT:
                return t.getClientAddress() == null ? null : Integer.valueOf(t.getClientPort());
            case STATUS:
                return t.getStatus() == null ? null : t.getStatus().toString();
            case INFO:
                return t.getException();
            // Tags are joined in the set's iteration order, so {a, b} gives "a, b"; an empty or
            // missing set gives null.
            case TAGS: {
                Set<String> tags = t.getTags();
                return tags == null || tags.isEmpty() ? null : String.join(", ", tags);
            }
            case NOTES:
                return t.getNotes();
            default:
                return null;
        }
    }

    /**
     * Only the notes can be edited, on a transaction row.
     */
    public boolean isEditable(ModelNode2 node) {
        // Works for a record node or a provider node through transactionOf; a provider whose
        // transaction is null is not editable.
        return this == NOTES && transactionOf(node) != null;
    }

    /**
     * Only NOTES on a node with a transaction is written; every other case ignores the call. Empty
     * text is stored as null.
     */
    public void setValue(Object value, ModelNode2 node) {
        TransactionRecord t = transactionOf(node);
        if (this == NOTES && t != null) {
            String notes = value == null ? null : value.toString();
            t.setNotes(notes == null || notes.isEmpty() ? null : notes);
        }
    }

    /**
     * A typical value, measured to size the column.
     */
    public Object getReferenceValue() {
        // ICON has no reference value; its width comes from getMinWidth and getPreferredWidth
        // instead.
        switch (this) {
            case ICON:
                return null;
            case HTTP_STATUS:
                return "Code";
            case HTTP_METHOD:
                return "OPTIONS";
            case HOST:
                return "www.example.com";
            case PATH:
                return "/path/to/a/resource.html";
            case REQUEST_TIME:
            case REQUEST_END_TIME:
            case RESPONSE_TIME:
            case RESPONSE_END_TIME:
                return "00:00:00";
            case STATUS:
                return "Complete";
            default:
                // Other columns use the header, with two digits appended when the full name is
                // longer: DNS, whose full name is "DNS Duration (ms)", gives "DNS00", while
                // Protocol, whose full name is the same, gives "Protocol".
                return fullName.length() > name.length() ? name + "00" : name;
        }
    }

    /**
     * Only ICON sets a width of 20; null means no width is set here.
     */
    public Integer getMinWidth() {
        return this == ICON ? Integer.valueOf(20) : null;
    }

    public Integer getPreferredWidth() {
        return this == ICON ? Integer.valueOf(20) : null;
    }

    /**
     * For ICON the preferred width also serves as the maximum width, so the column stays at 20.
     */
    public boolean isPreferredWidthMaxWidth() {
        return this == ICON;
    }

    /**
     * Host, path, info and notes take the spare width.
     */
    public float getGrowWeight() {
        // PATH weighs three times as much as HOST, INFO and NOTES; every other column weighs 0.
        switch (this) {
            case PATH:
                return 3f;
            case HOST:
            case INFO:
            case NOTES:
                return 1f;
            default:
                return 0f;
        }
    }

    /**
     * A record node is used as it is; that check comes first, so a record that is also a provider
     * is not asked for another transaction.
     */
    private static TransactionRecord transactionOf(ModelNode2 node) {
        if (node instanceof TransactionRecord) {
            return (TransactionRecord) node;
        }
        if (node instanceof TransactionProvider) {
            return ((TransactionProvider) node).getTransaction();
        }
        return null;
    }

    /**
     * Milliseconds from the first date to the second; negative if the second is earlier, and null
     * if either is missing.
     */
    private static Long between(Date from, Date to) {
        return from == null || to == null ? null : Long.valueOf(to.getTime() - from.getTime());
    }

    private static String hostOf(InetAddress address) {
        return address == null ? null : address.getHostName();
    }

    private static String ipOf(InetAddress address) {
        return address == null ? null : address.getHostAddress();
    }
}
