/*
 * Holds one recorded proxy exchange: request and response headers and bodies, URL parts, timings,
 * TLS handshake details, WebSocket traffic, tags, notes and links to other exchanges. Bodies are
 * stored either as a plain byte array or, when large, in a TransactionBody cache, and every reader
 * checks the cache first. Decoded views are computed on demand from the Content-Encoding header
 * unless the side is flagged as already decoded. The URL is kept as protocol, host and port plus
 * path and query, and rebuildFile keeps the combined file string in step after each path or query
 * change. Lazily created collections are guarded by their own locks, and getters return copies.
 */
package com.solsavo.model;

import com.solsavo.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.BodyTextDecoder;
import com.xk72.proxy.lib.ContentDecoder;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Node in the model tree that is visited as a connection and reports its sizes and timings through
 * TransactionMetrics; clone gives a detached copy with its own headers and collections.
 */
public class RecordedExchange extends ModelNode2 implements TransactionMetrics, Cloneable {
    @Getter @Setter private String method;
    @Getter @Setter private String protocolVersion;

    @Getter @Setter private String protocol;
    @Getter @Setter private String host;
    /**
     * Port shown in the URL, or -1 when omitted; parseRequest sets it to -1 when a CONNECT port
     * equals the default port for https.
     */
    @Getter @Setter private int port = -1;
    /**
     * Port actually used for the connection, kept even when port is -1; getLocation uses this one
     * rather than port.
     */
    @Getter @Setter private int actualPort = -1;
    /**
     * Path and query are held separately and are transient; file below is the combined form that
     * rebuildFile derives from them.
     */
    @Getter private transient String path;
    @Getter private transient String query;
    @Getter private String file;

    @Getter @Setter private InetAddress remoteAddress;
    @Getter @Setter private InetAddress clientAddress;
    @Getter @Setter private int clientPort;
    @Getter @Setter private int clientLocalPort;
    @Getter @Setter private int remoteLocalPort;

    /**
     * startTime and endTime have custom getters below, so only setters are generated here;
     * getEndTime falls back to earlier timestamps when endTime is null.
     */
    @Setter private Date startTime;
    @Setter private Date endTime;
    @Getter @Setter private Date requestBeginTime;
    @Getter @Setter private Date requestCompleteTime;
    @Getter @Setter private Date responseBeginTime;
    @Getter @Setter private Long dnsDuration;
    @Getter @Setter private Long connectDuration;
    @Getter @Setter private Long sslDuration;

    @Getter @Setter private Fields requestHeader;
    /**
     * Small bodies only; large bodies go to requestBodyCache instead, and setRequestBody keeps at
     * most one of the two set.
     */
    private byte[] requestBody;
    /**
     * Body byte count as recorded; getRequestSize adds the header and handshake sizes to it.
     */
    @Setter private long requestSize;
    @Getter @Setter private int requestHeaderSize;
    @Getter @Setter private int requestHandshakeSize;

    @Getter @Setter private Fields responseHeader;
    private byte[] responseBody;
    @Setter private long responseSize;
    @Getter @Setter private int responseHeaderSize;
    @Getter @Setter private int responseHandshakeSize;

    @Getter @Setter private String exception;
    @Getter @Setter private ProxyEventStatus status;

    /**
     * Volatile and created lazily by addReferee; reads copy the list while holding the list's own
     * lock.
     */
    private volatile List<RecordedExchange> referees;

    /**
     * When true, the body is treated as already decoded, so isRequestEncoded is false even if a
     * Content-Encoding header is present.
     */
    @Getter @Setter private boolean requestBodyDecoded;
    @Getter @Setter private boolean responseBodyDecoded;

    @Getter @Setter private String notes;

    @Getter @Setter private Boolean keptAlive;
    @Getter @Setter private Boolean clientKeptAlive;

    @Getter @Setter private boolean tunnel;
    @Getter @Setter private boolean webSocket;

    @Getter @Setter private String cipherSuite;
    @Getter @Setter private String clientCipherSuite;
    @Getter @Setter private List<String> clientProposedCipherSuites;
    @Getter @Setter private List<String> proposedCipherSuites;

    @Getter @Setter private String sslProtocol;
    @Getter @Setter private String proposedSslProtocol;
    @Getter @Setter private String clientSslProtocol;
    @Getter @Setter private String clientProposedSslProtocol;

    @Getter private String alpnProtocol;
    @Getter @Setter private List<String> clientProposedAlpnProtocols;
    @Getter @Setter private List<String> proposedAlpnProtocols;

    @Getter @Setter private List<@NonNull Certificate> serverCertificates;
    @Getter @Setter private List<@NonNull Certificate> clientCertificates;

    @Getter @Setter private byte[] sslSessionId;
    @Getter @Setter private byte[] clientSslSessionId;
    @Getter @Setter private byte[] proposedSslSessionId;
    @Getter @Setter private byte[] clientProposedSslSessionId;

    @Getter @Setter private List<SSLExtension> clientProposedExtensions;
    @Getter @Setter private List<SSLExtension> clientExtensions;
    @Getter @Setter private List<SSLExtension> proposedExtensions;
    @Getter @Setter private List<SSLExtension> serverExtensions;

    @Getter @Setter private byte sslAlert;

    /**
     * Connection attributes, tags and WebSocket messages share one pattern: volatile reference,
     * null until set, each access synchronized on the collection itself, and getters returning
     * copies or immutable empty collections.
     */
    private volatile Map<String, String> connectionAttributes;
    private volatile Set<String> tags;
    private volatile List<WebSocketMessage> webSocketMessages;

    @Getter @Setter private int messagesSent;
    @Getter @Setter private int messagesReceived;
    @Getter @Setter private int controlFramesSent;
    @Getter @Setter private int controlFramesReceived;

    /**
     * Set to true by addWebSocketMessage whenever a message is discarded because of the message
     * limit.
     */
    @Getter @Setter private Boolean webSocketMessagesDropped;

    /**
     * Both flows are never null; populateFrom fills the existing objects in place rather than
     * replacing them.
     */
    @NonNull
    @Getter @Setter
    Flow requestFlow = new Flow();
    @NonNull
    @Getter @Setter
    Flow responseFlow = new Flow();

    /**
     * Maximum number of stored WebSocket messages: 0 keeps none, a positive value keeps only the
     * newest that many, and -1 keeps all.
     */
    private transient int webSocketMessageLimit = -1;

    /**
     * Holder for large bodies; when non-null it takes priority over the matching byte array in
     * every body accessor.
     */
    transient TransactionBody requestBodyCache;
    transient TransactionBody responseBodyCache;
    transient long pendingBytes;

    /**
     * Live connection for this exchange; null after the no-argument constructor, detachConnection
     * or removeAllChildren.
     */
    @Getter
    private transient Connection connection;

    /**
     * Creates an exchange with no connection; the message limit is still read from the
     * configuration.
     */
    public RecordedExchange() {
        this(null);
    }

    public RecordedExchange(Connection connection) {
        // Without an application context instance, as in code that runs outside the running
        // application, the limit stays -1 and WebSocket messages are kept without bound.
        this.webSocketMessageLimit = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getConfiguration().getWebSocketConfiguration().getMessageLimit() : -1;
        this.connection = connection;
    }

    @Override
    public final void accept(ModelVisitor visitor) {
        visitor.visitConnection(this);
    }

    /**
     * Drops the reference to the live connection while keeping all recorded data.
     */
    public final void detachConnection() {
        this.connection = null;
    }

    /**
     * Besides removing child nodes, releases the connection and clears both large-body caches so
     * their content is freed.
     */
    @Override
    public final void removeAllChildren() {
        // Runs the parent cleanup first so child nodes are removed before this node's own state is
        // cleared.
        super.removeAllChildren();
        this.connection = null;
        if (requestBodyCache != null) {
            requestBodyCache.clear();
        }
        if (responseBodyCache != null) {
            responseBodyCache.clear();
        }
    }

    /**
     * getHeaders, getRawBody, getDecodedBody, getStream and hasBody each dispatch on
     * TransactionSide to the matching request or response method; any other enum value throws
     * IllegalArgumentException.
     */
    public final @Nullable Fields getHeaders(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return this.requestHeader;
            case RESPONSE:
                return this.responseHeader;
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    public final byte @Nullable [] getRawBody(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return getRawRequestBody();
            case RESPONSE:
                return getRawResponseBody();
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    /** Decoded bytes if the body is encoded; otherwise raw bytes. */
    public final byte @Nullable [] getDecodedBody(@NonNull TransactionSide side) throws IOException {
        switch (side) {
            case REQUEST:
                return getDecodedRequestBody();
            case RESPONSE:
                return getDecodedResponseBody();
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    /** Stream of the decoded body, or of the raw body when nothing needs decoding. */
    public final @Nullable InputStream getStream(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return getDecodedRequestStream();
            case RESPONSE:
                return getDecodedResponseStream();
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    public final boolean hasBody(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return hasRequestBody();
            case RESPONSE:
                return hasResponseBody();
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    /**
     * Cache first, then the small-body field; returns null when no body was ever set.
     */
    public final byte @Nullable [] getRawRequestBody() {
        if (requestBodyCache != null) {
            return requestBodyCache.getBytes();
        }
        return requestBody;
    }

    /**
     * Reads Content-Encoding through ContentDecoder.normalizeEncoding; a null header set yields
     * null without lookup, and null means no decoding is applied.
     */
    private static String contentEncodingOf(Fields header) {
        return (header != null) ? ContentDecoder.normalizeEncoding(header.getField("Content-Encoding")) : null;
    }

    /** {@code Content-Encoding} header of the request, or {@code null}. */
    public final String getRequestContentEncoding() {
        return contentEncodingOf(requestHeader);
    }

    /** Whether the request body is encoded, per its headers, and still raw. */
    public final boolean isRequestEncoded() {
        return (contentEncodingOf(requestHeader) != null) && !isRequestBodyDecoded();
    }

    /**
     * Decodes the whole raw body with the header's encoding each time it is called, with no
     * caching; an already-decoded or unencoded body is returned as the raw bytes, and a decoder
     * failure propagates as IOException.
     */
    public final synchronized byte @Nullable [] getDecodedRequestBody() throws IOException {
        if (isRequestEncoded()) {
            final byte[] body = getRawRequestBody();
            return (body != null) ? ContentDecoder.decode(body, contentEncodingOf(requestHeader)) : null;
        } else {
            return getRawRequestBody();
        }
    }

    /**
     * With a Content-Encoding header this decodes the full body just to measure it, so the result
     * is the decoded length, and 0 on a null body or decode failure; without the header it is the
     * recorded requestSize.
     */
    public final long getRequestBodySize() {
        if (contentEncodingOf(requestHeader) != null) {
            try {
                final byte[] b = getDecodedRequestBody();
                return (b == null) ? 0 : b.length;
            } catch (IOException ioex) {
                return 0;
            }
        } else {
            return requestSize;
        }
    }

    /**
     * Returns a fresh stream on each call, from the cache or from a ByteArrayInputStream over the
     * small array; null when there is no body.
     */
    public final synchronized InputStream getRequestStream() {
        if (requestBodyCache != null) {
            return requestBodyCache.getInputStream();
        }
        return (requestBody != null) ? new ByteArrayInputStream(requestBody) : null;
    }

    /**
     * Wraps the raw stream in a decoding stream so the body is decoded while read rather than all
     * at once; follows the same rule as isRequestEncoded.
     */
    public final synchronized InputStream getDecodedRequestStream() {
        final String contentEncoding = contentEncodingOf(requestHeader);
        if (contentEncoding != null && !isRequestBodyDecoded()) {
            final InputStream rawBodyStream = getRequestStream();
            return (rawBodyStream != null) ? ContentDecoder.decode(rawBodyStream, contentEncoding) : null;
        } else {
            return getRequestStream();
        }
    }

    /**
     * A cache counts as a body only when it reports content; a small body counts as soon as the
     * array is non-null, even if empty.
     */
    public final synchronized boolean hasRequestBody() {
        if (requestBodyCache != null) {
            return requestBodyCache.hasContent();
        }
        return requestBody != null;
    }

    /**
     * Response accessors mirror the request ones but read responseHeader, responseBody,
     * responseBodyCache and responseBodyDecoded.
     */
    public final synchronized byte @Nullable [] getRawResponseBody() {
        if (responseBodyCache != null) {
            return responseBodyCache.getBytes();
        }
        return responseBody;
    }

    /** {@code Content-Encoding} header of the response, or {@code null}. */
    public final String getResponseContentEncoding() {
        return contentEncodingOf(responseHeader);
    }

    /** Whether the response body is encoded, per its headers, and still raw. */
    public final boolean isResponseEncoded() {
        return (contentEncodingOf(responseHeader) != null) && !isResponseBodyDecoded();
    }

    /**
     * Same decode rule as the request side: decodes only when a Content-Encoding is present and
     * responseBodyDecoded is false.
     */
    public final synchronized byte @Nullable [] getDecodedResponseBody() throws IOException {
        if (isResponseEncoded()) {
            final byte[] body = getRawResponseBody();
            return (body != null) ? ContentDecoder.decode(body, contentEncodingOf(responseHeader)) : null;
        } else {
            return getRawResponseBody();
        }
    }

    /**
     * Decoded length when the response has a Content-Encoding, 0 when decoding fails; otherwise
     * the recorded responseSize.
     */
    public final long getResponseBodySize() {
        if (contentEncodingOf(responseHeader) != null) {
            try {
                final byte[] b = getDecodedResponseBody();
                return (b == null) ? 0 : b.length;
            } catch (IOException ioex) {
                return 0;
            }
        } else {
            return responseSize;
        }
    }

    /**
     * Each call returns a new stream positioned at the start of the body.
     */
    public final synchronized InputStream getResponseStream() {
        if (responseBodyCache != null) {
            return responseBodyCache.getInputStream();
        }
        return (responseBody != null) ? new ByteArrayInputStream(responseBody) : null;
    }

    /**
     * Decoding happens as the stream is read; a null raw stream yields null rather than an empty
     * stream.
     */
    public final synchronized InputStream getDecodedResponseStream() {
        final String contentEncoding = contentEncodingOf(responseHeader);
        if (contentEncoding != null && !isResponseBodyDecoded()) {
            final InputStream rawBodyStream = getResponseStream();
            return (rawBodyStream != null) ? ContentDecoder.decode(rawBodyStream, contentEncoding) : null;
        } else {
            return getResponseStream();
        }
    }

    /**
     * Reports presence only; use the size methods for length.
     */
    public final boolean hasResponseBody() {
        if (responseBodyCache != null) {
            return responseBodyCache.hasContent();
        }
        return responseBody != null;
    }

    /**
     * Takes the part of file after the last separator found in path; because rebuildFile makes
     * file start with path, that index also points into file, and any query stays attached. With
     * no separator the index is -1 and the whole file is returned.
     */
    public final String getFileName() {
        if (path != null && file != null) {
            final int p = path.lastIndexOf(47);
            return file.substring(p + 1);
        }
        return file;
    }

    @Override
    public String toString() {
        StringBuffer toString = new StringBuffer();
        if (method != null) {
            toString.append(method).append(" ");
        }
        toString.append(getUrlString());
        return toString.toString();
    }

    /**
     * Builds protocol and separator, host, an optional colon and port, then file; a protocol of
     * null omits the scheme, and port -1 omits the port.
     */
    public final String getUrlString() {
        StringBuffer urlString = new StringBuffer();
        if (protocol != null) {
            urlString.append(protocol).append("://");
        }
        urlString.append(host);
        if (port != -1) {
            urlString.append(":").append(port);
        }
        if (file != null) {
            urlString.append(file);
        }
        return urlString.toString();
    }

    /**
     * Missing protocol or file are passed as empty strings so UrlUtil always receives non-null
     * parts.
     */
    public final URL getUrl() {
        return UrlUtil.buildUrl(protocol != null ? protocol : "", host, port, file != null ? file : "");
    }

    /**
     * Replaces protocol, host, port, path and query from the URL; actualPort is left unchanged.
     */
    public final void setUrl(URL url) {
        this.protocol = url.getProtocol();
        this.host = url.getHost();
        // java.net.URL reports -1 when the URL has no explicit port, which matches this class's
        // marker for an omitted port.
        this.port = url.getPort();
        setPathAndQuery(url.getFile());
    }

    /**
     * Built from the connection port and the separate path and query rather than the combined
     * file.
     */
    @Override
    public final Location getLocation() {
        return new Location(this.protocol, this.host, this.actualPort, this.path, this.query);
    }

    public final boolean isHttpScheme() {
        return (protocol != null && (protocol.equals("http") || protocol.equals("https")));
    }

    /**
     * 0 when there is no response header or it is not an HTTP header set; the instanceof test
     * already rejects null.
     */
    public final int getHttpStatus() {
        return (responseHeader != null && responseHeader instanceof HttpFields) ? ((HttpFields) responseHeader).getResponseStatus() : 0;
    }

    /**
     * Returns null both when there is no HTTP response header and when its protocol version cannot
     * be parsed.
     */
    public final String getHttpVersion() {
        if (responseHeader != null && responseHeader instanceof HttpFields) {
            try {
                return ((HttpFields) responseHeader).getResponseProtocolVersion();
            } catch (ProxyException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Field-by-field copy from Object.clone, then copyCollections gives the clone its own headers
     * and collections so later edits do not reach the original.
     */
    @Override
    public @NonNull Object clone() {
        RecordedExchange x;
        try {
            x = (RecordedExchange) super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException("Clone Not Supported");
        }
        // Called on the clone, so the reads inside copyCollections see references still shared
        // with the original and replace them with copies.
        x.copyCollections();
        // The clone is not placed in the tree; the caller must attach it where needed.
        x.setParent((ModelNode2) null);
        return x;
    }

    /**
     * Each shared collection is copied while holding its own lock so a concurrent add on the
     * original cannot interrupt the copy.
     */
    @Override
    protected final void copyCollections() {
        super.copyCollections();
        if (requestHeader != null) {
            this.requestHeader = requestHeader.clone();
        }
        if (responseHeader != null) {
            this.responseHeader = responseHeader.clone();
        }
        // Reads the volatile field once so the null check, lock and copy all work on the same
        // list.
        final List<RecordedExchange> referees = this.referees;
        if (referees != null) {
            synchronized (referees) {
                this.referees = new ArrayList<>(referees);
            }
        }
        final List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
        if (webSocketMessages != null) {
            synchronized (webSocketMessages) {
                this.webSocketMessages = new LinkedList<>(webSocketMessages);
            }
        }
        final Map<String, String> connectionAttributes = this.connectionAttributes;
        if (connectionAttributes != null) {
            synchronized (connectionAttributes) {
                this.connectionAttributes = new LinkedHashMap<>(connectionAttributes);
            }
        }
        final Set<String> tags = this.tags;
        if (tags != null) {
            synchronized (tags) {
                this.tags = new LinkedHashSet<>(tags);
            }
        }
    }

    /**
     * Null or small bodies stay in the plain field and any old cache is dropped; larger ones go
     * into a new TransactionBody with the field nulled, so readers never see both.
     */
    public final synchronized void setRequestBody(byte[] b) {
        if (b == null || TransactionBody.isSmall(b)) {
            this.requestBody = b;
            this.requestBodyCache = null;
        } else {
            this.requestBody = null;
            this.requestBodyCache = new TransactionBody(b);
        }
    }

    /**
     * Same split as setRequestBody, on the response fields.
     */
    public final synchronized void setResponseBody(byte[] b) {
        if (b == null || TransactionBody.isSmall(b)) {
            this.responseBody = b;
            this.responseBodyCache = null;
        } else {
            this.responseBody = null;
            this.responseBodyCache = new TransactionBody(b);
        }
    }

    /**
     * Replacing the path keeps the current query; file is recomputed from both.
     */
    public final void setPath(String s) {
        this.path = s;
        rebuildFile();
    }

    /**
     * Path and query give file as path, then the query joined by its separator when a query
     * exists; query alone gives the separator plus query, and neither gives null.
     */
    private void rebuildFile() {
        if (path != null) {
            if (query != null) {
                file = path + "?" + query;
            } else {
                file = path;
            }
        } else {
            if (query != null) {
                file = "?" + query;
            } else {
                file = null;
            }
        }
    }

    /**
     * Splits the string at the first occurrence of the query separator: text before it becomes
     * path and text after it becomes query, which may be empty; without the separator the whole
     * string is path and query is null, and null clears both.
     */
    public final void setPathAndQuery(String s) {
        int q;
        if (s != null) {
            if ((q = s.indexOf(63)) != -1) {
                path = s.substring(0, q);
                query = s.substring(q + 1);
            } else {
                path = s;
                query = null;
            }
        } else {
            path = null;
            query = null;
        }
        rebuildFile();
    }

    /**
     * Replacing the query keeps the current path; passing null removes the query part from file.
     */
    public final void setQuery(String query) {
        this.query = query;
        rebuildFile();
    }

    /**
     * Derives method, version, protocol, host, ports, path and query from the request header,
     * which must be an HttpFields, since it is cast without a check.
     */
    public final void parseRequest() throws Fields.ParseException {
        HttpFields header = (HttpFields) this.requestHeader;

        // An empty header resets every URL field to null or -1 instead of failing.
        if (header.isEmpty()) {
            this.method = null;
            this.protocolVersion = null;
            this.protocol = null;
            this.host = null;
            this.port = -1;
            this.actualPort = -1;
            setPathAndQuery((String) null);
        } else {
            String rqMethod = this.method = header.getRequestMethod();
            this.protocolVersion = header.getRequestProtocolVersion();
            String rqString = header.getRequestString();

            // A CONNECT request string holds a host and port, with no path; the exchange is
            // treated as https and path and query are cleared.
            if (rqMethod.equals("CONNECT")) {
                int k;
                // Splits at the last occurrence of the separator, so a host that contains it still
                // keeps its earlier parts; a tail that is not a number makes parseInt throw
                // NumberFormatException, not ParseException.
                if ((k = rqString.lastIndexOf(58)) != -1) {
                    String host = rqString.substring(0, k);
                    int port = Integer.parseInt(rqString.substring(k + 1));
                    this.protocol = "https";
                    this.host = host;
                    this.port = this.actualPort = port;
                    setPathAndQuery((String) null);
                    try {
                        // When the port equals the default reported for https it is hidden from
                        // the URL by setting port to -1, while actualPort keeps the real number.
                        if (HttpUtils.getDefaultPort(this.protocol) == port) {
                            this.port = -1;
                        }
                    } catch (HttpUtils.UnsupportedProtocolException e) {
                        // ignore
                    }
                } else {
                    throw new Fields.ParseException("CONNECT request didn't include a port: " + rqString);
                }
            } else {
                URL rqURL = null;
                // A request string that starts with a slash is only a path, so the URL is built
                // from this exchange's current protocol and the header's host; protocol must
                // already be set before this call.
                if (rqString.startsWith("/")) {
                    String urlString = this.protocol + "://" + header.getHost() + rqString;
                    try {
                        rqURL = UrlUtil.parseUrl(urlString);
                    } catch (MalformedURLException e) {
                        throw new Fields.ParseException("Malformed request URL \"" + urlString + "\"");
                    }
                } else {
                    try {
                        rqURL = UrlUtil.parseUrl(rqString);
                    } catch (MalformedURLException e) {
                        throw new Fields.ParseException("Malformed request URL \"" + rqString + "\"");
                    }
                }
                this.protocol = rqURL.getProtocol();
                this.host = rqURL.getHost();
                this.port = rqURL.getPort();
                // With no explicit port in the URL, actualPort falls back to the effective port
                // UrlUtil gives for the URL, so it is not -1 for a parsed URL.
                this.actualPort = (this.port < 0) ? UrlUtil.getEffectivePort(rqURL) : this.port;
                setPathAndQuery(rqURL.getFile());
            }
        }
    }

    /**
     * Total bytes on the request side: body plus header plus handshake; for example 1000, 250 and
     * 0 give 1250.
     */
    @Override
    public final long getRequestSize() {
        return this.requestSize + this.requestHeaderSize + this.requestHandshakeSize;
    }

    @Override
    public final long getResponseSize() {
        return this.responseSize + this.responseHeaderSize + this.responseHandshakeSize;
    }

    /**
     * Whole-exchange size: request total plus response total.
     */
    @Override
    public final long getSize() {
        return getRequestSize() + getResponseSize();
    }

    /** Request body size as recorded, without headers or handshake. */
    public final long getRecordedRequestSize() {
        return requestSize;
    }

    /** Response body size as recorded, without headers or handshake. */
    public final long getRecordedResponseSize() {
        return responseSize;
    }

    /**
     * Computed by TransactionTimings from this exchange's timings, with 0 passed as the fallback
     * value.
     */
    @Override
    public final long getDuration() {
        return TransactionTimings.getTotalTime(this, 0L);
    }

    /**
     * Short label for a status; the three request-header states and RECEIVING_REQUEST_BODY all
     * show as Sending, and both response receiving states as Receiving. A null status throws
     * NullPointerException from the switch.
     */
    public static String getStatusLabel(ProxyEventStatus status) {
        switch (status) {
            case BEFORE:
                return "Init";
            case RESOLVING:
                return "Resolving";
            case CONNECTING:
                return "Connecting";
            case CONNECTED:
                return "Connected";
            case RECEIVED_REQUEST_FIRST_LINE:
            case RECEIVED_REQUEST_URL:
            case RECEIVED_REQUEST_HEADER:
                return "Sending";
            case RECEIVING_REQUEST_BODY:
                return "Sending";
            case RECEIVED_REQUEST_BODY:
                return "Waiting";
            case RECEIVED_RESPONSE_HEADER:
                return "Receiving";
            case RECEIVING_RESPONSE_BODY:
                return "Receiving";
            case RECEIVED_RESPONSE_BODY:
                return "Received";
            case COMPLETE:
                return "Complete";
            case EXCEPTION:
                return "Failed";
            case BLOCKED:
                return "Blocked";
            default:
                return "Unknown";
        }
    }

    /**
     * Maps older descriptive status strings back to statuses; null and Unknown yield null, both
     * Failed and Exception yield EXCEPTION, and any other string throws IllegalArgumentException.
     */
    @Deprecated
    public static ProxyEventStatus parseStatus(String status) {
        if (status == null) {
            return null;
        } else if (status.equals("Initialising")) {
            return ProxyEventStatus.BEFORE;
        } else if (status.equals("Sending request header")) {
            return ProxyEventStatus.RECEIVED_REQUEST_HEADER;
        } else if (status.equals("Resolving remote host")) {
            return ProxyEventStatus.RESOLVING;
        } else if (status.equals("Connecting to remote host")) {
            return ProxyEventStatus.CONNECTING;
        } else if (status.equals("Connected to remote host")) {
            return ProxyEventStatus.CONNECTED;
        } else if (status.equals("Sending request body")) {
            return ProxyEventStatus.RECEIVING_REQUEST_BODY;
        } else if (status.equals("Waiting for response")) {
            return ProxyEventStatus.RECEIVED_REQUEST_BODY;
        } else if (status.equals("Waiting for response body")) {
            return ProxyEventStatus.RECEIVED_RESPONSE_HEADER;
        } else if (status.equals("Receiving response body")) {
            return ProxyEventStatus.RECEIVING_RESPONSE_BODY;
        } else if (status.equals("Received response body")) {
            return ProxyEventStatus.RECEIVED_RESPONSE_BODY;
        } else if (status.equals("Complete")) {
            return ProxyEventStatus.COMPLETE;
        } else if (status.equals("Failed") || status.equals("Exception")) {
            return ProxyEventStatus.EXCEPTION;
        } else if (status.equals("Blocked")) {
            return ProxyEventStatus.BLOCKED;
        } else if (status.equals("Unknown")) {
            return null;
        } else {
            throw new IllegalArgumentException("Unrecognized status string: " + status);
        }
    }

    /**
     * Longer description for a status; unlike getStatusLabel, an unlisted status throws instead of
     * returning a fallback text.
     */
    public static String getStatusDescription(ProxyEventStatus status) {
        switch (status) {
            case BEFORE:
                return "Initialising…";
            case RECEIVED_REQUEST_FIRST_LINE:
            case RECEIVED_REQUEST_URL:
                return "Receiving request header…";
            case RECEIVED_REQUEST_HEADER:
                return "Sending request header…";
            case RESOLVING:
                return "Resolving remote host…";
            case CONNECTING:
                return "Connecting to remote host…";
            case CONNECTED:
                return "Connected to remote host";
            case RECEIVING_REQUEST_BODY:
                return "Sending request body…";
            case RECEIVED_REQUEST_BODY:
                return "Sent request. Waiting for response…";
            case RECEIVED_RESPONSE_HEADER:
                return "Received response header. Waiting for response body…";
            case RECEIVING_RESPONSE_BODY:
                return "Receiving response body…";
            case RECEIVED_RESPONSE_BODY:
                return "Received response";
            case COMPLETE:
                return "Complete";
            case EXCEPTION:
                return "Failed";
            case BLOCKED:
                return "Blocked";
            default:
                throw new IllegalArgumentException("Unsupported ProxyEventStatus: " + status);
        }
    }

    /**
     * Returns a copy taken under the list lock, or an immutable empty list when no referee was
     * ever added.
     */
    public final List<RecordedExchange> getReferees() {
        final List<RecordedExchange> referees = this.referees;
        if (referees != null) {
            synchronized (referees) {
                return new ArrayList<>(referees);
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Double-checked creation under this object's lock ensures concurrent first calls share one
     * list; the volatile field makes the new list visible to other threads.
     */
    public final void addReferee(RecordedExchange referee) {
        List<RecordedExchange> referees = this.referees;
        if (referees == null) {
            synchronized (this) {
                referees = this.referees;
                if (referees == null) {
                    referees = this.referees = new ArrayList<>();
                }
            }
        }
        // The add is guarded by the list's own lock, the same lock getReferees and copyCollections
        // use when copying.
        synchronized (referees) {
            referees.add(referee);
        }
        // Listeners are notified after every add, including a duplicate referee, since the list
        // does not reject repeats.
        fireChanged(new ModelEvent(this, referee, true));
    }

    /**
     * Removes the first matching entry; nothing is fired when the list is null or the referee was
     * absent.
     */
    public final void removeReferee(RecordedExchange referee) {
        boolean removed = false;
        final List<RecordedExchange> referees = this.referees;
        if (referees != null) {
            synchronized (referees) {
                removed = referees.remove(referee);
            }
        }
        if (removed) {
            fireChanged(new ModelEvent(this, referee, true));
        }
    }

    /**
     * Prefers the decoded body and falls back to the raw bytes when decoding fails, so text may be
     * of still-encoded data; null when there is no body.
     */
    public final String getRequestText() {
        byte[] b;
        try {
            b = getDecodedRequestBody();
        } catch (IOException ioex) {
            b = getRawRequestBody();
        }
        if (b == null) {
            return null;
        }
        // Charset comes from the headers; with no header set at all it defaults to ISO-8859-1.
        String charset = (requestHeader != null) ? BodyTextDecoder.getCharset(requestHeader) : "ISO-8859-1";
        if (charset != null) {
            try {
                return new String(b, charset);
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name, or none from the headers, falls back to the platform
                // default charset.
                return new String(b);
            }
        } else {
            return new String(b);
        }
    }

    /**
     * Same charset and fallback rules as getRequestText, applied to the response.
     */
    public final String getResponseText() {
        byte[] b;
        try {
            b = getDecodedResponseBody();
        } catch (IOException ioex) {
            b = getRawResponseBody();
        }
        if (b == null) {
            return null;
        }
        String charset = (responseHeader != null) ? BodyTextDecoder.getCharset(responseHeader) : "ISO-8859-1";
        if (charset != null) {
            try {
                return new String(b, charset);
            } catch (UnsupportedEncodingException e) {
                return new String(b);
            }
        } else {
            return new String(b);
        }
    }

    /**
     * The first note is stored as given; later ones are joined with a line break and the result is
     * trimmed, so notes a then b give a, a line break, and b.
     */
    public final void appendNotes(String append) {
        if (notes == null) {
            notes = append;
        } else {
            notes = (notes + "\n" + append).trim();
        }
    }

    @Override
    public final Date getStartTime() {
        if (startTime != null) {
            return startTime;
        }
        return null;
    }

    /**
     * Falls back from endTime to responseBeginTime, then requestCompleteTime, then
     * requestBeginTime, then startTime; an unfinished exchange thus ends at its latest recorded
     * step, and at null if nothing was recorded.
     */
    @Override
    public final Date getEndTime() {
        if (endTime != null) {
            return endTime;
        } else if (responseBeginTime != null) {
            return responseBeginTime;
        } else if (requestCompleteTime != null) {
            return requestCompleteTime;
        } else if (requestBeginTime != null) {
            return requestBeginTime;
        } else {
            return startTime;
        }
    }

    @Override
    public final Date getRecordedStartTime() {
        return startTime;
    }

    /** End time as recorded, without falling back to earlier timestamps. */
    public final Date getRecordedEndTime() {
        return endTime;
    }

    /**
     * Negotiating h2 marks every Host2 ancestor as secure; the loop walks to the root of the tree
     * rather than stopping at the first match.
     */
    public final void setAlpnProtocol(String alpnProtocol) {
        this.alpnProtocol = alpnProtocol;
        if ("h2".equals(alpnProtocol)) {
            ModelNode2 parent = this;
            while ((parent = parent.getParent()) != null) {
                if (parent instanceof Host2) {
                    ((Host2)parent).setSecure(true);
                }
            }
        }
    }

    /**
     * Returns a copy made under the map's lock, or an immutable empty map when none are set.
     */
    public final @NonNull Map<String, String> getConnectionAttributes() {
        final Map<String, String> connectionAttributes = this.connectionAttributes;
        if (connectionAttributes != null) {
            synchronized (connectionAttributes) {
                return new LinkedHashMap<>(connectionAttributes);
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Stores a copy taken under the caller's map lock, so later changes to the caller's map do not
     * show here; null clears the attributes.
     */
    public final void setConnectionAttributes(@Nullable Map<String, String> newConnectionAttributes) {
        if (newConnectionAttributes == null) {
            this.connectionAttributes = null;
        } else {
            synchronized (newConnectionAttributes) {
                connectionAttributes = new LinkedHashMap<>(newConnectionAttributes);
            }
        }
    }

    /**
     * Copy in insertion order, or an immutable empty set when no tags are set.
     */
    public final @NonNull Set<String> getTags() {
        final Set<String> tags = this.tags;
        if (tags != null) {
            synchronized (tags) {
                return new LinkedHashSet<>(tags);
            }
        }
        return Collections.emptySet();
    }

    /**
     * Keeps an insertion-ordered copy of the given set; null removes all tags.
     */
    public final void setTags(@Nullable Set<String> newTags) {
        if (newTags == null) {
            tags = null;
        } else {
            synchronized (newTags) {
                tags = new LinkedHashSet<>(newTags);
            }
        }
    }

    /**
     * Stores the message, then counts it as a sent control frame or a sent data message;
     * recordReceivedMessage does the same for the receiving counters.
     */
    public final synchronized void recordSentMessage(@NonNull WebSocketMessage msg) {
        addWebSocketMessage(msg);
        if (isControlFrame(msg.getType())) {
            this.controlFramesSent += 1;
        } else {
            this.messagesSent += 1;
        }
    }

    public final synchronized void recordReceivedMessage(@NonNull WebSocketMessage msg) {
        addWebSocketMessage(msg);
        if (isControlFrame(msg.getType())) {
            this.controlFramesReceived += 1;
        } else {
            this.messagesReceived += 1;
        }
    }

    /**
     * PING, PONG, CLOSE and UNKNOWN_CONTROL count as control frames; every other type counts as a
     * data message.
     */
    private static boolean isControlFrame(WebSocketMessage.Type type) {
        switch (type) {
            case PING:
            case PONG:
            case CLOSE:
            case UNKNOWN_CONTROL:
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs with this object's lock already held by the record methods, so the inner lock on this
     * is reentrant.
     */
    private void addWebSocketMessage(@NonNull WebSocketMessage msg) {
        // A limit of 0 stores nothing and fires no event; it only records that messages were
        // dropped.
        if (webSocketMessageLimit == 0) {
            this.webSocketMessagesDropped = true;
        } else {
            // Same double-checked lazy creation as the referees list.
            List<WebSocketMessage> messages = this.webSocketMessages;
            if (messages == null) {
                synchronized (this) {
                    messages = this.webSocketMessages;
                    if (messages == null) {
                        messages = this.webSocketMessages = new LinkedList<>();
                    }
                }
            }
            synchronized (messages) {
                messages.add(msg);
            }
            // Trims from the head so the newest messages survive: with a limit of 3, adding a
            // fourth removes the oldest and sets the dropped flag. A limit of -1 skips trimming.
            if (webSocketMessageLimit >= 0) {
                synchronized (messages) {
                    while (messages.size() > webSocketMessageLimit) {
                        messages.remove(0);
                        this.webSocketMessagesDropped = true;
                    }
                }
            }
            // Fired after each stored message so views refresh.
            fireChanged(new ModelEvent(this));
        }
    }

    public final @NonNull List<WebSocketMessage> getWebSocketMessages() {
        final List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
        if (webSocketMessages != null) {
            synchronized (webSocketMessages) {
                return new ArrayList<>(webSocketMessages);
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Replaces the stored messages with a copy of the given list; neither the message limit nor
     * the sent and received counters are applied.
     */
    public final void setWebSocketMessages(@Nullable List<WebSocketMessage> newWebSocketMessages) {
        if (newWebSocketMessages != null) {
            synchronized (newWebSocketMessages) {
                webSocketMessages = new LinkedList<>(newWebSocketMessages);
            }
        } else {
            webSocketMessages = null;
        }
    }

    /**
     * Copies the messages from this object to the given list.
     */
    public final void addWebSocketMessagesTo(@NonNull List<WebSocketMessage> target) {
        final List<WebSocketMessage> messages = this.webSocketMessages;
        if (messages != null) {
            synchronized (messages) {
                target.addAll(messages);
            }
        }
    }

    /**
     * Copies every recorded field from a Transaction into this node; referees are converted
     * through the converter so they become nodes of this model too.
     */
    final void populateFrom(Transaction transaction, ModelTreeConverter converter) {
        this.method = transaction.getMethod();
        this.protocolVersion = transaction.getProtocolVersion();
        this.protocol = transaction.getProtocol();
        this.host = transaction.getHost();
        this.port = transaction.getPort();
        this.actualPort = transaction.getActualPort();
        this.path = transaction.getPath();
        this.query = transaction.getQuery();
        this.file = transaction.getFile();
        this.remoteAddress = transaction.getRemoteAddress();
        this.clientAddress = transaction.getClientAddress();
        this.clientPort = transaction.getClientPort();
        this.clientLocalPort = transaction.getClientLocalPort();
        this.remoteLocalPort = transaction.getRemoteLocalPort();
        this.startTime = transaction.getStartTime();
        this.endTime = transaction.getEndTime();
        this.requestBeginTime = transaction.getRequestBeginTime();
        this.requestCompleteTime = transaction.getRequestCompleteTime();
        this.responseBeginTime = transaction.getResponseBeginTime();
        this.dnsDuration = transaction.getDnsDuration();
        this.connectDuration = transaction.getConnectDuration();
        this.sslDuration = transaction.getSslDuration();
        this.requestHeader = transaction.getRequestHeader();
        // Bodies are assigned straight to the plain fields, bypassing the size split in
        // setRequestBody and setResponseBody and leaving any existing caches in place.
        this.requestBody = transaction.getRequestBody();
        this.requestSize = transaction.getRequestSize();
        this.requestHeaderSize = transaction.getRequestHeaderSize();
        this.requestHandshakeSize = transaction.getRequestHandshakeSize();
        this.responseHeader = transaction.getResponseHeader();
        this.responseBody = transaction.getResponseBody();
        this.responseSize = transaction.getResponseSize();
        this.responseHeaderSize = transaction.getResponseHeaderSize();
        this.responseHandshakeSize = transaction.getResponseHandshakeSize();
        // Only a text description of the exception is kept, not the exception object.
        this.exception = (transaction.getException() != null) ? ValueConverter.describeException(transaction.getException()) : null;
        this.status = transaction.getStatus();
        // Any existing referee list is replaced by a fresh one holding the converted entries in
        // the transaction's order.
        this.referees = new ArrayList<>();
        for (Transaction referee : transaction.getReferees()) {
            referees.add(converter.convertTransaction(referee));
        }
        this.requestBodyDecoded = transaction.isRequestBodyDecoded();
        this.responseBodyDecoded = transaction.isResponseBodyDecoded();
        this.notes = transaction.getNotes();
        this.keptAlive = transaction.getKeptAlive();
        this.clientKeptAlive = transaction.getClientKeptAlive();
        // A null tunnel or WebSocket flag on the transaction is read as false.
        this.tunnel = (transaction.getTunnel() != null) ? transaction.getTunnel() : false;
        this.webSocket = (transaction.getWebSocket() != null) ? transaction.getWebSocket() : false;
        this.cipherSuite = transaction.getCipherSuite();
        this.clientCipherSuite = transaction.getClientCipherSuite();
        this.clientProposedCipherSuites = transaction.getClientProposedCipherSuites();
        this.proposedCipherSuites = transaction.getProposedCipherSuites();
        this.sslProtocol = transaction.getSslProtocol();
        this.proposedSslProtocol = transaction.getProposedSslProtocol();
        this.clientSslProtocol = transaction.getClientSslProtocol();
        this.clientProposedSslProtocol = transaction.getClientProposedSslProtocol();
        this.alpnProtocol = transaction.getAlpnProtocol();
        this.clientProposedAlpnProtocols = transaction.getClientProposedAlpnProtocols();
        this.proposedAlpnProtocols = transaction.getProposedAlpnProtocols();
        this.serverCertificates = transaction.getServerCertificates();
        this.clientCertificates = transaction.getClientCertificates();
        this.sslSessionId = transaction.getSslSessionID();
        this.clientSslSessionId = transaction.getClientSslSessionID();
        this.proposedSslSessionId = transaction.getProposedSslSessionID();
        this.clientProposedSslSessionId = transaction.getClientProposedSslSessionID();
        this.clientProposedExtensions = transaction.getClientProposedExtensions();
        this.clientExtensions = transaction.getClientExtensions();
        this.proposedExtensions = transaction.getProposedExtensions();
        this.serverExtensions = transaction.getServerExtensions();
        this.sslAlert = transaction.getSslAlert();
        // Collections go through the setters so they are stored as copies with the same locking
        // rules as other updates.
        this.setConnectionAttributes(transaction.getConnectionAttributes());
        this.setWebSocketMessages(transaction.getWebSocketMessages());
        this.messagesSent = transaction.getMessagesSent();
        this.messagesReceived = transaction.getMessagesReceived();
        this.controlFramesSent = transaction.getControlFramesSent();
        this.controlFramesReceived = transaction.getControlFramesReceived();
        this.webSocketMessagesDropped = transaction.getWebSocketMessagesDropped();
        // Fills the existing non-null flow objects instead of assigning new ones.
        requestFlow.populate(transaction.getRequestFlow());
        responseFlow.populate(transaction.getResponseFlow());
    }
}
