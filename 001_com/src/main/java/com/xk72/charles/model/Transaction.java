/*
 * Models one captured proxy exchange as a serializable node: the request method, URL parts,
 * addresses, ports, timings, header and body bytes, sizes, TLS handshake details and WebSocket
 * messages. populate fills it field by field from a TransactionRecord and converts referees
 * through a ModelMapper. readObject rebuilds a deserialized instance: it moves legacy int sizes
 * and millisecond timestamps into their newer fields, rebuilds the transient path and query from
 * file, recounts WebSocket frames, and re-parses TLS handshakes from stored CONNECT bodies.
 * Decoded body accessors decompress on each call according to the Content-Encoding header, unless
 * a decoded flag says the stored bytes are already plain. The URL is held as file plus path and
 * query, and setFile, setPath and setQuery keep these three in step through updateFile.
 */
package com.xk72.charles.model;

import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.io.HttpHeaderInputStream;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.ClientHello;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.ssl.SSLSnooper;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Model node for a single exchange. Because accept ignores its visitor, a ModelVisitor traversal
 * does nothing at this node.
 */
@Deprecated
public class Transaction extends ModelNode {
    /**
     * Java serialization checks this value against the value in the stream, so it must stay fixed
     * for previously saved instances to load.
     */
    private static final long serialVersionUID = -8299564089223892536L;

    /**
     * Deliberately empty, so no visitor callback is made for a transaction.
     */
    @Override
    public void accept(ModelVisitor visitor) {
        // do nothing
    }

    /**
     * Holds the HTTP request method, not a URL scheme: getMethod and setMethod read and write it,
     * and readObject compares it with "CONNECT". The URL scheme is kept in protocol.
     */
    private String scheme;
    private String protocolVersion;
    private String protocol;
    private String host;
    /**
     * -1 means the URL had no explicit port, and toUrlString then omits it. actualPort is the port
     * the connection really used; readObject copies port into it when it is still -1.
     */
    private int port = -1;
    private int actualPort = -1;
    /**
     * Not serialized; readObject derives both again from file through setFile.
     */
    private transient String path, query;
    private String file;
    private InetAddress remoteAddress;
    private InetAddress clientAddress;
    private int clientPort, clientLocalPort, remoteLocalPort;
    private Date startTime, endTime, requestBeginTime, requestCompleteTime, responseBeginTime;
    /**
     * Legacy start time in epoch milliseconds. When startTime is null, readObject converts this
     * value and the other legacy millisecond fields into the Date fields.
     */
    @Deprecated
    private long transactionStart;
    /**
     * Boxed so that a missing measurement stays null instead of reading as zero.
     */
    private Long dnsDuration, connectDuration, sslDuration;
    @Deprecated
    private long transactionBeginRequest, transactionRequest, transactionResponse, transactionEnd;
    private Fields requestHeader;
    private byte[] requestBody;
    /**
     * Legacy int size. readObject moves it into requestSizeLong, and getRequestSize reads only the
     * long field.
     */
    @Deprecated
    private int requestSize;
    private long requestSizeLong;
    private int requestHeaderSize;
    private int requestHandshakeSize;
    private Fields responseHeader;
    private byte[] responseBody;
    @Deprecated
    private int responseSize;
    private long responseSizeLong;
    private int responseHeaderSize;
    private int responseHandshakeSize;
    private Exception exception;
    /**
     * Raw value of a ProxyEventStatus. getStatus converts it back, and setStatus stores 0 for
     * null.
     */
    private int status;
    /**
     * Null until populate fills it; getReferees returns an empty list while it is null.
     */
    private List<Transaction> referees;
    /**
     * When true, the stored body is already decoded even though the header still names an
     * encoding, so the decoded accessors return the raw bytes.
     */
    private boolean requestBodyDecoded, responseBodyDecoded;
    private String notes;
    private Boolean keptAlive, clientKeptAlive, tunnel, webSocket;
    private String cipherSuite, clientCipherSuite;
    private List<String> clientProposedCipherSuites, proposedCipherSuites;
    private String sslProtocol, proposedSslProtocol, clientSslProtocol, clientProposedSslProtocol;
    private String alpnProtocol;
    private List<String> clientProposedAlpnProtocols, proposedAlpnProtocols;
    private List<Certificate> certs, clientCerts;
    private byte[] sslSessionID, clientSslSessionID, proposedSslSessionID, clientProposedSslSessionID;
    private List<SSLExtension> clientProposedExtensions, clientExtensions, proposedExtensions, serverExtensions;
    /**
     * Single byte recording a TLS alert; populate copies it from the record.
     */
    private byte sslAlert;
    /**
     * setConnectionAttributes keeps an insertion-ordered copy, while populate assigns the record's
     * map as returned.
     */
    private Map<String, String> connectionAttributes;
    /**
     * setTags always replaces the whole set with a new copy, and volatile lets other threads see
     * the replacement without taking the lock.
     */
    private volatile Set<String> tags;
    private List<WebSocketMessage> messages;
    /**
     * readObject recomputes these counts from messages only when all four counters are zero.
     */
    private int messagesSent, messagesReceived;
    private int controlFramesSent, controlFramesReceived;
    private Boolean messagesDropped;

    /**
     * Deserialization does not run field initializers, so readObject creates a new Flow for either
     * field that the stream left null.
     */
    Flow requestFlow = new Flow();
    Flow responseFlow = new Flow();

    public Flow getRequestFlow() {
        return requestFlow;
    }

    public Flow getResponseFlow() {
        return responseFlow;
    }

    /**
     * Holds the instance lock while writing, so a body cannot be replaced through its synchronized
     * setter halfway through serialization.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        synchronized (this) {
            oos.defaultWriteObject();
        }
    }

    /**
     * Runs after the default field restore. The order matters: file must be split back into path
     * and query, and legacy fields moved, before any later logic reads the newer fields.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();

        setRequestBody(this.requestBody);
        setResponseBody(this.responseBody);

        // Rebuilds the transient path and query from the serialized file, for example "/a/b?x=1"
        // gives path "/a/b" and query "x=1", then updateFile rejoins them into the same file.
        setFile(this.file);

        // An actualPort of -1 means none was recorded, so the requested port stands in for it.
        if (this.actualPort == -1) this.actualPort = this.port;

        // Example: requestSize 512 and requestSizeLong 0 gives requestSizeLong 512. The int is
        // then zeroed so the migration never runs twice.
        if (this.requestSizeLong == 0L && this.requestSize != 0) {
            this.requestSizeLong = this.requestSize;
            this.requestSize = 0;
        }
        if (this.responseSizeLong == 0L && this.responseSize != 0) {
            this.responseSizeLong = this.responseSize;
            this.responseSize = 0;
        }

        // Runs only when the legacy start is set and the Date fields are still empty. Each
        // non-zero millisecond value becomes the matching Date, and a zero value leaves its Date
        // null.
        if (this.startTime == null && this.transactionStart != 0L) {
            // A completed request that has no recorded begin time takes the transaction start as
            // its begin time.
            if (this.transactionBeginRequest == 0L && this.transactionRequest != 0L) {
                this.transactionBeginRequest = this.transactionStart;
            }
            this.startTime = new Date(this.transactionStart);
            if (this.transactionEnd != 0L) this.endTime = new Date(this.transactionEnd);
            if (this.transactionBeginRequest != 0L) this.requestBeginTime = new Date(this.transactionBeginRequest);
            if (this.transactionRequest != 0L) this.requestCompleteTime = new Date(this.transactionRequest);
            if (this.transactionResponse != 0L) this.responseBeginTime = new Date(this.transactionResponse);
        }

        if (this.requestFlow == null) this.requestFlow = new Flow();
        if (this.responseFlow == null) this.responseFlow = new Flow();

        // upgrade websocket message counts
        if (this.messages != null && !this.messages.isEmpty()) {
            // Counting only when every counter is zero keeps counts that were already serialized
            // from being doubled.
            if (this.messagesSent == 0 && this.messagesReceived == 0 && this.controlFramesSent == 0 && this.controlFramesReceived == 0) {
                for (WebSocketMessage message : this.messages) {
                    // Frames from the CLIENT source count as sent and frames from any other source
                    // count as received. Each side is further split by isControlFrame.
                    if (message.getSource() == WebSocketMessage.Source.CLIENT) {
                        if (isControlFrame(message.getType())) {
                            this.controlFramesSent++;
                        } else {
                            this.messagesSent++;
                        }
                    } else {
                        if (isControlFrame(message.getType())) {
                            this.controlFramesReceived++;
                        } else {
                            this.messagesReceived++;
                        }
                    }
                }
            }
        }

        // upgrade TLS handshake details from the recorded CONNECT bodies
        if ("CONNECT".equals(this.scheme)) {
            // For a CONNECT, the request body is taken to be the client's raw TLS bytes. Any
            // exception while parsing the ClientHello is swallowed, leaving the proposed-handshake
            // fields as they were deserialized.
            try (InputStream in = getRequestBodyStream()) {
                ClientHello hello = SSLSnooper.readClientHello(new HttpHeaderInputStream(in));
                // Records the highest protocol version the ClientHello offers, by name.
                setClientProposedSslProtocol(hello.highestVersion().getName());
                setClientProposedSslSessionID(hello.getSessionId());
                // Copies the ALPN list into a new ArrayList, and keeps null when the hello carried
                // none.
                setClientProposedAlpnProtocols(hello.getAlpnProtocols() == null ? null : new ArrayList<>(hello.getAlpnProtocols()));
                // Converts the cipher-suite array into a list of suite names.
                setClientProposedCipherSuites(Stream.of(hello.getCipherSuites()).map(suite -> suite.getName()).collect(Collectors.toList()));
                setClientProposedExtensions(hello.getExtensions());
            } catch (Exception e) {
                // ignore
            }
            try (InputStream in = getResponseBodyStream()) {
                // The response body is fed to SSLSnooper, which reports the parsed server side to
                // a TransactionSslListener bound to this instance. As with the request, any
                // failure is ignored.
                SSLSnooper.snoop(new HttpHeaderInputStream(in), new TransactionSslListener(this));
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public byte[] getRequestBody() {
        return requestBody;
    }

    /**
     * Returns the normalized Content-Encoding value, or null when the header set itself is null.
     */
    private static String getContentEncoding(Fields fields) {
        if (fields == null) return null;
        return com.xk72.proxy.lib.CompressionUtils.normalizeEncoding(fields.getField("Content-Encoding"));
    }

    public String getRequestContentEncoding() {
        return getContentEncoding(this.requestHeader);
    }

    /**
     * Wraps a ContentEncodingException in an IOException, so callers of the decoded accessors only
     * have to handle IOException.
     */
    private static byte[] decode(byte[] body, String contentEncoding) throws IOException {
        try {
            return com.xk72.proxy.lib.CompressionUtils.decompress(body, contentEncoding);
        } catch (com.xk72.proxy.lib.CompressionUtils.ContentEncodingException e) {
            throw new IOException(e);
        }
    }

    /**
     * Stream accessors declare no checked exceptions, so an encoding failure surfaces as an
     * UncheckedIOException.
     */
    private static InputStream decodeStream(InputStream in, String contentEncoding) {
        try {
            return com.xk72.proxy.lib.CompressionUtils.decodingStream(in, contentEncoding);
        } catch (com.xk72.proxy.lib.CompressionUtils.ContentEncodingException e) {
            throw new java.io.UncheckedIOException(new IOException(e));
        }
    }

    /**
     * True only when the header names an encoding and requestBodyDecoded is false.
     */
    public boolean isRequestBodyEncoded() {
        return getRequestContentEncoding() != null &&
                !this.requestBodyDecoded;
    }

    /**
     * Decompresses a new array on every call. The result is null when there is no body, and a
     * decoding failure propagates as IOException.
     */
    public synchronized byte[] getDecodedRequestBody() throws IOException {
        if (isRequestBodyEncoded()) {
            byte[] in = getRequestBody();
            if (in == null) return null;
            return decode(in, getRequestContentEncoding());
        } else {
            return getRequestBody();
        }
    }

    /**
     * With an encoding header, the result is the decoded length, and both a null body and a decode
     * failure give 0. Without the header, it returns the recorded requestSizeLong rather than the
     * array length.
     */
    public long getDecodedRequestSize() {
        if (getRequestContentEncoding() != null) {
            try {
                byte[] decodedBody = getDecodedRequestBody();
                if (decodedBody == null) return 0;
                return decodedBody.length;
            } catch (IOException e) {
                // ignore
            }
            return 0;
        } else {
            return getRequestSize();
        }
    }

    /**
     * Each call wraps the same stored array in a new stream. The result is null when there is no
     * body, so callers must check for null.
     */
    public synchronized InputStream getRequestBodyStream() {
        byte[] body = this.requestBody;
        if (body != null) {
            return new ByteArrayInputStream(body);
        } else {
            return null;
        }
    }

    /**
     * Same choice as getDecodedRequestBody, but decompression happens lazily as the returned
     * stream is read.
     */
    public synchronized InputStream getDecodedRequestBodyStream() {
        String contentEncoding = getRequestContentEncoding();
        if (contentEncoding != null && !this.requestBodyDecoded) {
            InputStream in = getRequestBodyStream();
            if (in != null) {
                return decodeStream(in, contentEncoding);
            } else {
                return null;
            }
        } else {
            return getRequestBodyStream();
        }
    }

    public synchronized boolean hasRequestBody() {
        return this.requestBody != null;
    }

    /**
     * The response body accessors mirror the request ones but read responseHeader and
     * responseBodyDecoded.
     */
    public synchronized byte[] getResponseBody() {
        return responseBody;
    }

    public String getResponseContentEncoding() {
        return getContentEncoding(this.responseHeader);
    }

    public boolean isResponseBodyEncoded() {
        return getResponseContentEncoding() != null &&
                !this.responseBodyDecoded;
    }

    /**
     * Decompresses the response on every call. The result is null when there is no body, and a
     * failure propagates as IOException.
     */
    public synchronized byte[] getDecodedResponseBody() throws IOException {
        if (isResponseBodyEncoded()) {
            byte[] in = getResponseBody();
            if (in == null) return null;
            return decode(in, getResponseContentEncoding());
        } else {
            return getResponseBody();
        }
    }

    /**
     * Returns the decoded length, or 0 on failure or a null body. Without an encoding header it
     * returns responseSizeLong.
     */
    public long getDecodedResponseSize() {
        if (getResponseContentEncoding() != null) {
            try {
                byte[] decodedBody = getDecodedResponseBody();
                if (decodedBody == null) return 0;
                return decodedBody.length;
            } catch (IOException e) {
                // ignore
            }
            return 0;
        } else {
            return getResponseSize();
        }
    }

    public synchronized InputStream getResponseBodyStream() {
        byte[] body = this.responseBody;
        if (body != null) {
            return new ByteArrayInputStream(body);
        } else {
            return null;
        }
    }

    /**
     * Returns null when there is no response body. A decoding failure appears as
     * UncheckedIOException, when the stream is built or as it is read.
     */
    public synchronized InputStream getDecodedResponseBodyStream() {
        String contentEncoding = getResponseContentEncoding();
        if (contentEncoding != null && !this.responseBodyDecoded) {
            InputStream in = getResponseBodyStream();
            if (in != null) {
                return decodeStream(in, contentEncoding);
            } else {
                return null;
            }
        } else {
            return getResponseBodyStream();
        }
    }

    public boolean hasResponseBody() {
        return this.responseBody != null;
    }

    /**
     * Uses the position of the last slash in path as an index into file, which starts with path,
     * so the query stays attached. Example: path "/a/b.html" and file "/a/b.html?x=1" give slash 2
     * and the result "b.html?x=1".
     */
    public String getFileName() {
        if (this.path != null && this.file != null) {
            int slash = this.path.lastIndexOf('/');
            return this.file.substring(slash + 1);
        } else {
            return this.file;
        }
    }

    @Override
    public String toString() {
        StringBuffer out = new StringBuffer();

        if (this.scheme != null) {
            out.append(this.scheme);
            out.append(" ");
        }
        out.append(toUrlString());

        return out.toString();
    }

    public String toUrlString() {
        StringBuffer out = new StringBuffer();

        if (this.protocol != null) {
            out.append(this.protocol);
            out.append("://");
        }
        out.append(this.host);
        if (this.port != -1) {
            out.append(":");
            out.append(this.port);
        }
        if (this.file != null) {
            out.append(this.file);
        }

        return out.toString();
    }

    public URL toURL() {
        // Passes empty strings in place of a null protocol or file. Host and port are passed
        // through as stored.
        return UrlUtil.newUrl(this.protocol != null ? this.protocol : "", this.host, this.port, this.file != null ? this.file : "");
    }

    /**
     * URL.getPort gives -1 when the URL has no explicit port, and getFile includes the query,
     * which setFile then splits.
     */
    public void setURL(URL inURL) {
        setProtocol(inURL.getProtocol());
        setHost(inURL.getHost());
        setPort(inURL.getPort());
        setFile(inURL.getFile());
    }

    /**
     * Matches only the exact lower-case "http" and "https".
     */
    public boolean isHttp() {
        return this.protocol != null &&
                (this.protocol.equals("http") ||
                 this.protocol.equals("https"));
    }

    /**
     * Returns 0 when there is no response header or it is not HttpFields.
     */
    public int getResponseStatus() {
        if (this.responseHeader != null &&
            this.responseHeader instanceof HttpFields) {
            return ((HttpFields) this.responseHeader).getResponseStatus();
        }
        return 0;
    }

    /**
     * Returns null under the same conditions in which getResponseStatus returns 0.
     */
    public String getResponseProtocolVersion() {
        if (this.responseHeader != null &&
            this.responseHeader instanceof HttpFields) {
            return ((HttpFields)this.responseHeader).getResponseProtocolVersion();
        }
        return null;
    }

    public Long getDnsDuration() {
        return dnsDuration;
    }

    public void setDnsDuration(Long dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    public Long getConnectDuration() {
        return connectDuration;
    }

    public void setConnectDuration(Long connectDuration) {
        this.connectDuration = connectDuration;
    }

    public Long getSslDuration() {
        return sslDuration;
    }

    public void setSslDuration(Long sslDuration) {
        this.sslDuration = sslDuration;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getRequestBeginTime() {
        return requestBeginTime;
    }

    public void setRequestBeginTime(Date requestBeginTime) {
        this.requestBeginTime = requestBeginTime;
    }

    public Date getRequestCompleteTime() {
        return requestCompleteTime;
    }

    public void setRequestCompleteTime(Date requestCompleteTime) {
        this.requestCompleteTime = requestCompleteTime;
    }

    public Date getResponseBeginTime() {
        return responseBeginTime;
    }

    public void setResponseBeginTime(Date responseBeginTime) {
        this.responseBeginTime = responseBeginTime;
    }

    public Fields getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(Fields requestHeader) {
        this.requestHeader = requestHeader;
    }

    public synchronized void setRequestBody(byte[] requestBody) {
        this.requestBody = requestBody;
    }

    public Fields getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(Fields responseHeader) {
        this.responseHeader = responseHeader;
    }

    public synchronized void setResponseBody(byte[] responseBody) {
        this.responseBody = responseBody;
    }

    public String getMethod() {
        return this.scheme;
    }

    public void setMethod(String method) {
        this.scheme = method;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return this.host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return this.port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getActualPort() {
        return this.actualPort;
    }

    public void setActualPort(int actualPort) {
        this.actualPort = actualPort;
    }

    public String getPath() {
        return this.path;
    }

    /**
     * Rebuilds file from the new path together with the current query.
     */
    public void setPath(String value) {
        this.path = value;
        updateFile();
    }

    /**
     * Examples: path "/a" with query "x=1" gives "/a?x=1"; a null path with query "x" gives "?x";
     * both null gives a null file.
     */
    private void updateFile() {
        if (this.path != null) {
            if (this.query != null) {
                this.file = this.path + "?" + this.query;
            } else {
                this.file = this.path;
            }
        } else {
            if (this.query != null) {
                this.file = "?" + this.query;
            } else {
                this.file = null;
            }
        }
    }

    public String getFile() {
        return this.file;
    }

    /**
     * Splits at the first '?', so "/s?q=a?b" gives path "/s" and query "q=a?b". A null value
     * clears both parts.
     */
    public void setFile(String value) {
        if (value != null) {
            int location = value.indexOf('?');
            if (location != -1) {
                this.path = value.substring(0, location);
                this.query = value.substring(location + 1);
            } else {
                this.path = value;
                this.query = null;
            }
        } else {
            this.path = null;
            this.query = null;
        }
        updateFile();
    }

    public String getQuery() {
        return this.query;
    }

    /**
     * Rebuilds file from the current path together with the new query.
     */
    public void setQuery(String value) {
        this.query = value;
        updateFile();
    }

    /**
     * Re-derives the method, version, protocol, host, ports and file from the request line. The
     * header must be an HttpFields, or the cast throws ClassCastException. An empty header resets
     * every derived field to null or -1.
     */
    public void updateParsedRequestFields() throws Fields.ParseException {
        HttpFields header = (HttpFields) getRequestHeader();
        if (header.isEmpty()) {
            setMethod(null);
            setProtocolVersion(null);
            setProtocol(null);
            setHost(null);
            setPort(-1);
            setActualPort(-1);
            setFile(null);
            return;
        }
        String method = header.getRequestMethod();
        setMethod(method);
        setProtocolVersion(header.getRequestProtocolVersion());
        String string = header.getRequestString();

        // A CONNECT request line holds "host:port" instead of a URL, so it is parsed by hand and
        // always marked as https with no file.
        if (method.equals("CONNECT")) {
            // Splitting at the last colon keeps any earlier colons in the host. A port that is not
            // numeric throws NumberFormatException out of this method.
            int i_col = string.lastIndexOf(':');
            if (i_col != -1) {
                String host = string.substring(0, i_col);
                int port = Integer.parseInt(string.substring(i_col + 1));
                setProtocol("https");
                setHost(host);
                setPort(port);
                setActualPort(port);
                setFile(null);
                try {
                    // A port equal to HttpUtils' default for https is cleared to -1, so the URL
                    // text omits it while actualPort keeps it. Example: with a default of 443,
                    // "a.com:443" gives port -1 and actualPort 443, while "a.com:8443" keeps 8443
                    // in both fields.
                    int defaultPort = HttpUtils.defaultPort(getProtocol());
                    if (defaultPort == port) { setPort(-1); }
                } catch (HttpUtils.UnsupportedProtocolException e) {
                    // ignore
                }
                return;
            } else {
                throw new Fields.ParseException("CONNECT request didn't include a port: " + string);
            }
        }

        URL url;
        // An origin-form target such as "/x" is joined with the protocol already stored and the
        // Host header, so protocol should be set before this call.
        if (string.startsWith("/")) {
            String s = getProtocol() + "://" + header.getHost() + string;
            try {
                url = UrlUtil.newUrl(s);
            } catch (MalformedURLException e) {
                throw new Fields.ParseException("Malformed request URL \"" + s + "\"");
            }
        } else {
            try {
                url = UrlUtil.newUrl(string);
            } catch (MalformedURLException e) {
                throw new Fields.ParseException("Malformed request URL \"" + string + "\"");
            }
        }
        setProtocol(url.getProtocol());
        setHost(url.getHost());
        int port = url.getPort();
        setPort(port);
        // Without an explicit port in the URL, actualPort comes from UrlUtil.getPortOf, while port
        // stays -1.
        if (port < 0) {
            setActualPort(UrlUtil.getPortOf(url));
        } else {
            setActualPort(port);
        }
        setFile(url.getFile());
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public long getRequestSize() {
        return requestSizeLong;
    }

    public void setRequestSize(long requestSize) {
        this.requestSizeLong = requestSize;
    }

    public int getRequestHeaderSize() {
        return requestHeaderSize;
    }

    public void setRequestHeaderSize(int requestHeaderSize) {
        this.requestHeaderSize = requestHeaderSize;
    }

    public int getRequestHandshakeSize() {
        return requestHandshakeSize;
    }

    public void setRequestHandshakeSize(int requestHandshakeSize) {
        this.requestHandshakeSize = requestHandshakeSize;
    }

    public long getResponseSize() {
        return responseSizeLong;
    }

    public void setResponseSize(long responseSize) {
        this.responseSizeLong = responseSize;
    }

    public int getResponseHeaderSize() {
        return responseHeaderSize;
    }

    public void setResponseHeaderSize(int responseHeaderSize) {
        this.responseHeaderSize = responseHeaderSize;
    }

    public int getResponseHandshakeSize() {
        return responseHandshakeSize;
    }

    public void setResponseHandshakeSize(int responseHandshakeSize) {
        this.responseHandshakeSize = responseHandshakeSize;
    }

    public boolean isRequestBodyDecoded() {
        return requestBodyDecoded;
    }

    public void setRequestBodyDecoded(boolean requestBodyDecoded) {
        this.requestBodyDecoded = requestBodyDecoded;
    }

    public boolean isResponseBodyDecoded() {
        return responseBodyDecoded;
    }

    public void setResponseBodyDecoded(boolean responseBodyDecoded) {
        this.responseBodyDecoded = responseBodyDecoded;
    }

    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(InetAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    /**
     * Converts the stored raw int back to an enum value on each call.
     */
    public ProxyEventStatus getStatus() {
        return ProxyEventStatus.fromRawValue(status);
    }

    public void setStatus(ProxyEventStatus statusObj) {
        if (statusObj != null) {
            this.status = statusObj.getRawValue();
        } else {
            this.status = 0;
        }
    }

    /**
     * Sum of body, header and handshake bytes, for example 1000 + 200 + 0 = 1200.
     */
    public long getTotalRequestSize() {
        return getRequestSize() + getRequestHeaderSize() + getRequestHandshakeSize();
    }

    public long getTotalResponseSize() {
        return getResponseSize() + getResponseHeaderSize() + getResponseHandshakeSize();
    }

    public long getTotalSize() {
        return getTotalRequestSize() + getTotalResponseSize();
    }

    public long getHandshakeSize() {
        return getRequestHandshakeSize() + getResponseHandshakeSize();
    }

    /**
     * Calls getDecodedRequestSize, which decompresses the whole body on every call when an
     * encoding header is present.
     */
    public long getTotalDecodedRequestSize() {
        return getDecodedRequestSize() + getRequestHeaderSize() + getRequestHandshakeSize();
    }

    public long getTotalDecodedResponseSize() {
        return getDecodedResponseSize() + getResponseHeaderSize() + getResponseHandshakeSize();
    }

    /**
     * Returns an immutable empty list when populate has not run.
     */
    public synchronized List<Transaction> getReferees() {
        return (this.referees != null ? this.referees : Collections.<Transaction>emptyList());
    }

    /**
     * Falls back to the raw body when decoding fails. The charset comes from the request header,
     * or is "ISO-8859-1" when there is no header. A null or unsupported charset decodes with the
     * platform default.
     */
    public String getDecodedRequestBodyAsString() {
        byte[] decodedBody;
        try {
            decodedBody = getDecodedRequestBody();
        } catch (IOException e) {
            decodedBody = getRequestBody();
        }
        if (decodedBody == null) return null;
        String charset = this.requestHeader != null ? com.xk72.proxy.lib.ContentTypeUtils.getCharset(this.requestHeader) : "ISO-8859-1";
        String bodyText;
        if (charset != null) {
            try {
                bodyText = new String(decodedBody, charset);
            } catch (UnsupportedEncodingException e) {
                bodyText = new String(decodedBody);
            }
        } else {
            bodyText = new String(decodedBody);
        }
        return bodyText;
    }

    /**
     * Same fallbacks as the request variant, applied to the response body and headers.
     */
    public String getDecodedResponseBodyAsString() {
        byte[] decodedBody;
        try {
            decodedBody = getDecodedResponseBody();
        } catch (IOException e) {
            decodedBody = getResponseBody();
        }
        if (decodedBody == null) return null;
        String charset = this.responseHeader != null ? com.xk72.proxy.lib.ContentTypeUtils.getCharset(this.responseHeader) : "ISO-8859-1";
        String bodyText;
        if (charset != null) {
            try {
                bodyText = new String(decodedBody, charset);
            } catch (UnsupportedEncodingException e) {
                bodyText = new String(decodedBody);
            }
        } else {
            bodyText = new String(decodedBody);
        }
        return bodyText;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Joins with a newline and then trims. For example, "a" plus "b" gives "a\nb", and an empty
     * existing note plus "x" gives "x".
     */
    public void appendNotes(String notes) {
        if (getNotes() == null) {
            this.setNotes(notes);
        } else {
            this.setNotes((this.getNotes() + "\n" + notes).trim());
        }
    }

    public InetAddress getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(InetAddress clientAddress) {
        this.clientAddress = clientAddress;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    public int getClientLocalPort() {
        return clientLocalPort;
    }

    public void setClientLocalPort(int clientLocalPort) {
        this.clientLocalPort = clientLocalPort;
    }

    public int getRemoteLocalPort() {
        return remoteLocalPort;
    }

    public void setRemoteLocalPort(int remoteLocalPort) {
        this.remoteLocalPort = remoteLocalPort;
    }

    /**
     * Returns startTime as it is, null included.
     */
    public Date getEarliestStartTime() {
        if (getStartTime() != null) return getStartTime();
        return null;
    }

    /**
     * Returns the latest timestamp recorded, trying end, response begin, request complete and
     * request begin in turn before falling back to start.
     */
    public Date getLatestTime() {
        if (getEndTime() != null) return getEndTime();
        if (getResponseBeginTime() != null) return getResponseBeginTime();
        if (getRequestCompleteTime() != null) return getRequestCompleteTime();
        if (getRequestBeginTime() != null) return getRequestBeginTime();
        return getStartTime();
    }

    public Boolean getKeptAlive() {
        return keptAlive;
    }

    public void setKeptAlive(Boolean keptAlive) {
        this.keptAlive = keptAlive;
    }

    public Boolean getClientKeptAlive() {
        return clientKeptAlive;
    }

    public void setClientKeptAlive(Boolean clientKeptAlive) {
        this.clientKeptAlive = clientKeptAlive;
    }

    public Boolean getTunnel() {
        return tunnel;
    }

    public void setTunnel(Boolean tunnel) {
        this.tunnel = tunnel;
    }

    public Boolean getWebSocket() {
        return webSocket;
    }

    public void setWebSocket(Boolean webSocket) {
        this.webSocket = webSocket;
    }

    public Boolean getWebSocketMessagesDropped() {
        return messagesDropped;
    }

    public String getCipherSuite() {
        return cipherSuite;
    }

    public void setCipherSuite(String cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    public String getClientCipherSuite() {
        return clientCipherSuite;
    }

    public void setClientCipherSuite(String clientCipherSuite) {
        this.clientCipherSuite = clientCipherSuite;
    }

    public List<String> getClientProposedCipherSuites() {
        return clientProposedCipherSuites;
    }

    public void setClientProposedCipherSuites(List<String> clientProposedCipherSuites) {
        this.clientProposedCipherSuites = clientProposedCipherSuites;
    }

    public List<String> getProposedCipherSuites() {
        return proposedCipherSuites;
    }

    public void setProposedCipherSuites(List<String> proposedCipherSuites) {
        this.proposedCipherSuites = proposedCipherSuites;
    }

    public byte[] getSslSessionID() {
        return sslSessionID;
    }

    public void setSslSessionID(byte[] sslSessionID) {
        this.sslSessionID = sslSessionID;
    }

    public byte[] getClientSslSessionID() {
        return clientSslSessionID;
    }

    public void setClientSslSessionID(byte[] clientSslSessionID) {
        this.clientSslSessionID = clientSslSessionID;
    }

    public byte[] getProposedSslSessionID() {
        return proposedSslSessionID;
    }

    public void setProposedSslSessionID(byte[] proposedSslSessionID) {
        this.proposedSslSessionID = proposedSslSessionID;
    }

    public byte[] getClientProposedSslSessionID() {
        return clientProposedSslSessionID;
    }

    public void setClientProposedSslSessionID(byte[] clientProposedSslSessionID) {
        this.clientProposedSslSessionID = clientProposedSslSessionID;
    }

    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(String sslProtocol) {
        this.sslProtocol = sslProtocol;
    }

    public String getProposedSslProtocol() {
        return proposedSslProtocol;
    }

    public void setProposedSslProtocol(String proposedSslProtocol) {
        this.proposedSslProtocol = proposedSslProtocol;
    }

    public String getClientSslProtocol() {
        return clientSslProtocol;
    }

    public void setClientSslProtocol(String clientSslProtocol) {
        this.clientSslProtocol = clientSslProtocol;
    }

    public String getClientProposedSslProtocol() {
        return clientProposedSslProtocol;
    }

    public void setClientProposedSslProtocol(String clientProposedSslProtocol) {
        this.clientProposedSslProtocol = clientProposedSslProtocol;
    }

    public String getAlpnProtocol() {
        return alpnProtocol;
    }

    public void setAlpnProtocol(String alpnProtocol) {
        this.alpnProtocol = alpnProtocol;
        // Only the exact value "h2" marks ancestors. Any other value, null included, leaves Host
        // nodes unchanged, and nothing here resets a Host back to false.
        if ("h2".equals(alpnProtocol)) {
            ModelNode parent = this;
            // mark every ancestor Host node as HTTP/2
            while ((parent = parent.getParent()) != null) {
                if (parent instanceof Host) {
                    ((Host) parent).setHttp2(Boolean.TRUE);
                }
            }
        }
    }

    public List<String> getClientProposedAlpnProtocols() {
        return clientProposedAlpnProtocols;
    }

    public void setClientProposedAlpnProtocols(List<String> clientProposedAlpnProtocols) {
        this.clientProposedAlpnProtocols = clientProposedAlpnProtocols;
    }

    public List<String> getProposedAlpnProtocols() {
        return proposedAlpnProtocols;
    }

    public void setProposedAlpnProtocols(List<String> proposedAlpnProtocols) {
        this.proposedAlpnProtocols = proposedAlpnProtocols;
    }

    public List<Certificate> getClientCertificates() {
        return clientCerts;
    }

    public void setClientCertificates(List<Certificate> clientCerts) {
        this.clientCerts = clientCerts;
    }

    public List<Certificate> getServerCertificates() {
        return certs;
    }

    public void setServerCertificates(List<Certificate> certs) {
        this.certs = certs;
    }

    public List<SSLExtension> getClientExtensions() {
        return clientExtensions;
    }

    public void setClientExtensions(List<SSLExtension> clientExtensions) {
        this.clientExtensions = clientExtensions;
    }

    public List<SSLExtension> getServerExtensions() {
        return serverExtensions;
    }

    public void setServerExtensions(List<SSLExtension> serverExtensions) {
        this.serverExtensions = serverExtensions;
    }

    public List<SSLExtension> getClientProposedExtensions() {
        return clientProposedExtensions;
    }

    public void setClientProposedExtensions(List<SSLExtension> clientProposedExtensions) {
        this.clientProposedExtensions = clientProposedExtensions;
    }

    public List<SSLExtension> getProposedExtensions() {
        return proposedExtensions;
    }

    public void setProposedExtensions(List<SSLExtension> proposedExtensions) {
        this.proposedExtensions = proposedExtensions;
    }

    public byte getSslAlert() {
        return sslAlert;
    }

    public void setSslAlert(byte sslAlert) {
        this.sslAlert = sslAlert;
    }

    public Map<String, String> getConnectionAttributes() {
        return connectionAttributes;
    }

    /**
     * Once the map exists, it is cleared and refilled in place rather than replaced. Passing null
     * then leaves an empty map, while a first call with null leaves the field null.
     */
    public void setConnectionAttributes(Map<String, String> connectionAttributes) {
        if (this.connectionAttributes == null) {
            if (connectionAttributes != null) {
                this.connectionAttributes = new LinkedHashMap<>(connectionAttributes);
            }
        } else {
            this.connectionAttributes.clear();
            if (connectionAttributes != null) {
                this.connectionAttributes.putAll(connectionAttributes);
            }
        }
    }

    public void setConnectionAttribute(String key, String value) {
        // Creates an insertion-ordered map on first use.
        if (this.connectionAttributes == null) this.connectionAttributes = new LinkedHashMap<>();
        this.connectionAttributes.put(key, value);
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Stores a new insertion-ordered copy, so later changes to the caller's set do not reach this
     * field.
     */
    public void setTags(Set<String> tags) {
        if (tags == null) {
            this.tags = null;
        } else {
            this.tags = new LinkedHashSet<>(tags);
        }
    }

    /**
     * PING, PONG, CLOSE and UNKNOWN_CONTROL count as control frames, and every other type counts
     * as a data message. A null type throws NullPointerException at the switch.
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
     * Returns a snapshot copy taken under the lock, so callers can iterate without holding it. The
     * result is an immutable empty list when there are no messages.
     */
    public synchronized List<WebSocketMessage> getWebSocketMessages() {
        return this.messages == null ? Collections.emptyList() : new ArrayList<>(this.messages);
    }

    /**
     * Appends under the lock, and does nothing when there are no messages.
     */
    public synchronized void collectWebSocketMessages(List<WebSocketMessage> dest) {
        if (this.messages != null) dest.addAll(this.messages);
    }

    public int getMessagesSent() {
        return messagesSent;
    }

    public int getMessagesReceived() {
        return messagesReceived;
    }

    public int getControlFramesSent() {
        return controlFramesSent;
    }

    public int getControlFramesReceived() {
        return controlFramesReceived;
    }

    /**
     * Copies every field straight from the record, bypassing the setters, so no Host nodes are
     * marked as HTTP/2 and no copies are made of the record's collections.
     */
    void populate(TransactionRecord exchange, ModelMapper builder) {
        this.scheme = exchange.getMethod();
        this.protocolVersion = exchange.getProtocolVersion();
        this.protocol = exchange.getProtocol();
        this.host = exchange.getHost();
        this.port = exchange.getPort();
        this.actualPort = exchange.getActualPort();
        this.path = exchange.getPath();
        this.query = exchange.getQuery();
        this.file = exchange.getFile();
        this.remoteAddress = exchange.getRemoteAddress();
        this.clientAddress = exchange.getClientAddress();
        this.clientPort = exchange.getClientPort();
        this.clientLocalPort = exchange.getClientLocalPort();
        this.remoteLocalPort = exchange.getRemoteLocalPort();
        this.startTime = exchange.getTimestamp();
        this.endTime = exchange.getEndTime2();
        this.requestBeginTime = exchange.getRequestBeginTime();
        this.requestCompleteTime = exchange.getRequestCompleteTime();
        this.responseBeginTime = exchange.getResponseBeginTime();
        this.dnsDuration = exchange.getDnsDuration();
        this.connectDuration = exchange.getConnectDuration();
        this.sslDuration = exchange.getSslDuration();
        this.requestHeader = exchange.getRequestHeader();
        this.requestBody = exchange.getRequestBody();
        this.requestSizeLong = exchange.getRequestSize2();
        this.requestHeaderSize = exchange.getRequestHeaderSize();
        this.requestHandshakeSize = exchange.getRequestHandshakeSize();
        this.responseHeader = exchange.getResponseHeader();
        this.responseBody = exchange.getRawResponseBody();
        this.responseSizeLong = exchange.getResponseSize2();
        this.responseHeaderSize = exchange.getResponseHeaderSize();
        this.responseHandshakeSize = exchange.getResponseHandshakeSize();
        // The record's exception is wrapped in a new ProxyException, or left null when there is
        // none.
        this.exception = exchange.getException() != null ? new ProxyException(exchange.getException()) : null;
        this.status = exchange.getStatus().getRawValue();
        // A new list replaces any earlier referees, and each referee is converted through the
        // mapper.
        this.referees = new ArrayList<>();
        for (TransactionRecord referee : exchange.getReferees()) {
            Transaction converted = builder.convertTransaction(referee);
            this.referees.add(converted);
        }
        this.requestBodyDecoded = exchange.isRequestBodyDecoded();
        this.responseBodyDecoded = exchange.isResponseBodyDecoded();
        this.notes = exchange.getNotes();
        this.keptAlive = exchange.getKeptAlive();
        this.clientKeptAlive = exchange.getClientKeptAlive();
        this.tunnel = exchange.isTunnel();
        this.webSocket = exchange.isWebSocket();

        this.cipherSuite = exchange.getCipherSuite();
        this.clientCipherSuite = exchange.getClientCipherSuite();
        this.clientProposedCipherSuites = exchange.getClientProposedCipherSuites();
        this.proposedCipherSuites = exchange.getProposedCipherSuites();
        this.sslProtocol = exchange.getSslProtocol();
        this.proposedSslProtocol = exchange.getProposedSslProtocol();
        this.clientSslProtocol = exchange.getClientSslProtocol();
        this.clientProposedSslProtocol = exchange.getClientProposedSslProtocol();
        this.alpnProtocol = exchange.getAlpnProtocol();
        this.clientProposedAlpnProtocols = exchange.getClientProposedAlpnProtocols();
        this.proposedAlpnProtocols = exchange.getProposedAlpnProtocols();
        this.certs = exchange.getServerCertificates();
        this.clientCerts = exchange.getClientCertificates();
        this.sslSessionID = exchange.getSslSessionId();
        this.clientSslSessionID = exchange.getClientSslSessionId();
        this.proposedSslSessionID = exchange.getProposedSslSessionId();
        this.clientProposedSslSessionID = exchange.getClientProposedSslSessionId();
        this.clientProposedExtensions = exchange.getClientProposedExtensions();
        this.clientExtensions = exchange.getClientExtensions();
        this.proposedExtensions = exchange.getProposedExtensions();
        this.serverExtensions = exchange.getServerExtensions();
        this.sslAlert = exchange.getSslAlert();

        // Assigned as returned, without the copy that setConnectionAttributes makes.
        this.connectionAttributes = exchange.getConnectionAttributes();

        this.messages = exchange.getWebSocketMessages();
        this.messagesSent = exchange.getMessagesSent();
        this.messagesReceived = exchange.getMessagesReceived();
        this.controlFramesSent = exchange.getControlFramesSent();
        this.controlFramesReceived = exchange.getControlFramesReceived();
        this.messagesDropped = exchange.getWebSocketMessagesDropped();

        // Fills the existing Flow objects in place, which relies on the field initializers having
        // created them.
        this.requestFlow.populate(exchange.getRequestFlow());
        this.responseFlow.populate(exchange.getResponseFlow());
    }

}
