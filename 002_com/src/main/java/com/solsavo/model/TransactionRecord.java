package com.solsavo.model;

import com.solsavo.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.Protocol;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.ContentTypes;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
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

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class TransactionRecord extends ModelNode2 implements DatedItem, Cloneable {

    private String method;
    private String protocolVersion;

    private String protocol;

    private String host;

    private int port = -1;

    private int actualPort = -1;

    private transient String path;

    private transient String query;

    private String file;

    private InetAddress remoteAddress;

    private InetAddress clientAddress;

    private int clientPort;

    private int clientLocalPort;

    private int remoteLocalPort;

    private Date startTime;

    private Date endTime;

    private Date requestBeginTime;

    private Date requestCompleteTime;

    private Date responseBeginTime;

    private Long dnsDuration;
    private Long connectDuration;
    private Long sslDuration;

    private Fields requestHeader;

    private byte[] requestBody;
    private long requestSize;
    private int requestHeaderSize;
    private int requestHandshakeSize;

    private Fields responseHeader;

    private byte[] responseBody;
    private long responseSize;
    private int responseHeaderSize;
    private int responseHandshakeSize;

    private String exception;

    private ProxyEventStatus status;

    private volatile List<TransactionRecord> referees;

    private boolean requestBodyDecoded;

    private boolean responseBodyDecoded;

    private String notes;

    private TransactionRecord parentTransaction;

    private Boolean keptAlive;

    private Boolean clientKeptAlive;

    private boolean tunnel;

    private boolean webSocket;

    private String cipherSuite;

    private String clientCipherSuite;

    private List<String> clientProposedCipherSuites;

    private List<String> proposedCipherSuites;

    private String sslProtocol;

    private String proposedSslProtocol;

    private String clientSslProtocol;

    private String clientProposedSslProtocol;

    private String alpnProtocol;

    private List<String> clientProposedAlpnProtocols;

    private List<String> proposedAlpnProtocols;

    private List<@NonNull Certificate> serverCertificates;

    private List<@NonNull Certificate> clientCertificates;

    private byte[] sslSessionId;

    private byte[] clientSslSessionId;

    private byte[] proposedSslSessionId;

    private byte[] clientProposedSslSessionId;

    private List<SSLExtension> clientProposedExtensions;

    private List<SSLExtension> clientExtensions;

    private List<SSLExtension> proposedExtensions;

    private List<SSLExtension> serverExtensions;

    private byte sslAlert;

    private volatile Map<String, String> connectionAttributes;

    private volatile Set<String> connectionTags;

    private volatile List<WebSocketMessage> webSocketMessages;

    private int messagesSent;

    private int messagesReceived;

    private int controlFramesSent;

    private int controlFramesReceived;

    private Boolean webSocketMessagesDropped;

    @NonNull
    Flow requestFlow = new Flow();

    @NonNull
    Flow responseFlow = new Flow();

    private transient int webSocketMessageLimit = -1;

    transient TransactionBody requestBodyHolder;

    transient TransactionBody responseBodyHolder;

    transient long scratchSize;

    private transient Connection connection;

    public TransactionRecord() {
        this(null);
    }

    public TransactionRecord(Connection connection) {
        webSocketMessageLimit = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getMaxWebSocketMessages() : -1;

        this.connection = connection;
    }

    @Override
    public final void accept(ModelVisitor v) {
        v.visit(this);
    }

    public final void clearConnection() {
        connection = null;
    }

    /**
     * Also clears the connection and disposes of the request and response body holders.
     */
    @Override
    public final void removeAllChildren() {
        super.removeAllChildren();
        connection = null;
        if (requestBodyHolder != null) requestBodyHolder.dispose();
        if (responseBodyHolder != null) responseBodyHolder.dispose();
    }

    @Nullable
    public final Fields getFields(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return getRequestHeader();
            case RESPONSE:
                return getResponseHeader();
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

    public final byte @Nullable [] getDecodedBody(@NonNull TransactionSide side) throws CompressionUtils.ContentEncodingException {
        switch (side) {
            case REQUEST:
                return getDecodedRequestBody();
            case RESPONSE:
                return getDecodedResponseBody();
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    @Nullable
    public final InputStream getBodyStream(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return getRequestBodyStream();
            case RESPONSE:
                return getResponseBodyStream();
            default:
                throw new IllegalArgumentException("Unsupported side: " + side);
        }
    }

    @Nullable
    public final InputStream getDecodedBodyStream(@NonNull TransactionSide side) {
        switch (side) {
            case REQUEST:
                return getDecodedRequestBodyStream();
            case RESPONSE:
                return getDecodedResponseBodyStream();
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

    public final synchronized byte @Nullable [] getRawRequestBody() {
        if (requestBodyHolder != null) {
            return requestBodyHolder.getBytes();
        } else {
            return requestBody;
        }
    }

    private static String getContentEncoding(Fields header) {
        if (header != null) return CompressionUtils.normalizeEncoding(header.getField("Content-Encoding"));
        else return null;
    }

    public final String getRequestContentEncoding() {
        return getContentEncoding(requestHeader);
    }

    /**
     * Return whether the request body is encoded. This considers both the 'Content-Encoding' header and whether the body has been marked as decoded.
     */
    public final boolean isRequestBodyEncoded() {
        return ((getContentEncoding(requestHeader) != null && !requestBodyDecoded));
    }

    public final synchronized byte @Nullable [] getDecodedRequestBody() throws CompressionUtils.ContentEncodingException {
        if (isRequestBodyEncoded()) {
            byte[] body = getRawRequestBody();
            if (body != null) return CompressionUtils.decompress(body, getContentEncoding(requestHeader));
            else return null;
        } else {
            return getRawRequestBody();
        }
    }

    public final long getRequestBodySize() throws CompressionUtils.ContentEncodingException {
        if (getContentEncoding(requestHeader) != null) {
            byte[] body = getDecodedRequestBody();

            if (body != null) return body.length;
            else return 0;
        }

        return requestSize;
    }

    public final synchronized InputStream getRequestBodyStream() {
        if (requestBodyHolder != null) {
            return requestBodyHolder.openStream();
        } else if (requestBody != null) {
            return new ByteArrayInputStream(requestBody);
        } else {
            return null;
        }
    }

    /**
     * A stream that decodes as it is read; an encoding that can't even be started gives an
     * IOException on the first read.
     */
    private static InputStream decodingStream(InputStream in, String encoding) {
        try {
            return CompressionUtils.decodingStream(in, encoding);
        } catch (CompressionUtils.ContentEncodingException e) {
            return new InputStream() {
                @Override
                public int read() throws java.io.IOException {
                    throw new java.io.IOException(e.getMessage(), e);
                }

                @Override
                public void close() throws java.io.IOException {
                    in.close();
                }
            };
        }
    }

    public final synchronized InputStream getDecodedRequestBodyStream() {
        String encoding;

        if ((encoding = getContentEncoding(requestHeader)) != null && !requestBodyDecoded) {
            InputStream is = getRequestBodyStream();
            if (is != null) return decodingStream(is, encoding);
            else return null;
        } else {
            return getRequestBodyStream();
        }
    }

    public final synchronized boolean hasRequestBody() {
        if (requestBodyHolder != null) {
            return requestBodyHolder.hasData();
        } else if (requestBody != null) {
            return true;
        } else {
            return false;
        }
    }

    public final synchronized byte @Nullable [] getRawResponseBody() {
        if (responseBodyHolder != null) {
            return responseBodyHolder.getBytes();
        } else {
            return responseBody;
        }
    }

    public final String getResponseContentEncoding() {
        return getContentEncoding(responseHeader);
    }

    /**
     * Return whether the response body is encoded. This considers both the 'Content-Encoding' header and whether the body has been marked as decoded.
     */
    public final boolean isResponseBodyEncoded() {
        return ((getContentEncoding(responseHeader) != null && !responseBodyDecoded));
    }

    public final synchronized byte @Nullable [] getDecodedResponseBody() throws CompressionUtils.ContentEncodingException {
        if (isResponseBodyEncoded()) {
            byte[] body = getRawResponseBody();
            if (body != null) return CompressionUtils.decompress(body, getContentEncoding(responseHeader));
            else return null;
        } else {
            return getRawResponseBody();
        }
    }

    public final long getResponseBodyLength() throws CompressionUtils.ContentEncodingException {
        if (getContentEncoding(responseHeader) != null) {
            byte[] body = getDecodedResponseBody();

            if (body != null) return body.length;
            else return 0;
        }

        return responseSize;
    }

    public final synchronized InputStream getResponseBodyStream() {
        if (responseBodyHolder != null) {
            return responseBodyHolder.openStream();
        } else if (responseBody != null) {
            return new ByteArrayInputStream(responseBody);
        } else {
            return null;
        }
    }

    public final synchronized InputStream getDecodedResponseBodyStream() {
        String encoding;

        if ((encoding = getContentEncoding(responseHeader)) != null && !responseBodyDecoded) {
            InputStream is = getResponseBodyStream();
            if (is != null) return decodingStream(is, encoding);
            else return null;
        } else {
            return getResponseBodyStream();
        }
    }

    public final synchronized boolean hasResponseBody() {
        if (responseBodyHolder != null) {
            return responseBodyHolder.hasData();
        } else if (responseBody != null) {
            return true;
        } else {
            return false;
        }
    }

    public final String getFileName() {
        if (path != null && file != null) {
            int i = path.lastIndexOf('/');
            return file.substring(i + 1);
        } else {
            return file;
        }
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        if (method != null) b.append(method).append(" ");
        b.append(getUrlString());
        return b.toString();
    }

    public final String getUrlString() {
        StringBuilder b = new StringBuilder();
        if (protocol != null) b.append(protocol).append("://");
        b.append(host);
        if (port != -1) b.append(":").append(port);
        if (file != null) b.append(file);

        return b.toString();
    }

    public final URL getUrl() {
        return UrlUtil.newUrl((protocol == null) ? "" : protocol, host, port, (file == null) ? "" : file);
    }

    public final void setUrl(URL url) {
        setProtocol(url.getProtocol());
        setHost(url.getHost());
        port = url.getPort();
        setPathAndQuery(url.getFile());
    }

    @Override
    public final Location getLocation() {
        return new Location(protocol, host, actualPort, path, query);
    }

    public final boolean isHttp() {
        if (protocol != null && (protocol.equals("http") || protocol.equals("https"))) return true;
        else return false;
    }

    public final int getResponseStatus2() {
        if (responseHeader != null && responseHeader instanceof HttpFields) {
            return ((HttpFields) responseHeader).getResponseStatus();
        }

        return 0;
    }

    public final String getResponseProtocolVersion2() {
        if (responseHeader != null && responseHeader instanceof HttpFields) {
            return ((HttpFields) responseHeader).getResponseProtocolVersion();
        }

        return null;
    }

    @Override
    @NonNull
    public Object clone() {
        try {
            TransactionRecord c = (TransactionRecord) super.clone();
            c.copyOnWrite();
            c.setParent(null);
            return c;
        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException("Clone Not Supported");
        }
    }

    @Override
    protected final void copyOnWrite() {
        super.copyOnWrite();

        if (requestHeader != null) {
            this.requestHeader = requestHeader.clone();
        }

        if (responseHeader != null) {
            this.responseHeader = responseHeader.clone();
        }

        List<TransactionRecord> referees = this.referees;
        if (referees != null) {
            synchronized (referees) {
                this.referees = new ArrayList<>(referees);
            }
        }

        List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
        if (webSocketMessages != null) {
            synchronized (webSocketMessages) {
                this.webSocketMessages = new LinkedList<>(webSocketMessages);
            }
        }

        Map<String, String> connectionAttributes = this.connectionAttributes;
        if (connectionAttributes != null) {
            synchronized (connectionAttributes) {
                this.connectionAttributes = new LinkedHashMap<>(connectionAttributes);
            }
        }

        Set<String> connectionTags = this.connectionTags;
        if (connectionTags != null) {
            synchronized (connectionTags) {
                this.connectionTags = new LinkedHashSet<>(connectionTags);
            }
        }
    }

    public final synchronized void setRequestBody(byte[] b) {
        if (b != null && !TransactionBody.fitsInMemory(b)) {
            requestBody = null;
            requestBodyHolder = new TransactionBody(b);
        } else {
            requestBody = b;
            requestBodyHolder = null;
        }
    }

    public final synchronized void setResponseBody(byte[] b) {
        if (b != null && !TransactionBody.fitsInMemory(b)) {
            responseBody = null;
            responseBodyHolder = new TransactionBody(b);
        } else {
            responseBody = b;
            responseBodyHolder = null;
        }
    }

    public final void setPath(String path) {
        this.path = path;
        updateFile();
    }

    private void updateFile() {
        if (path != null) {
            if (query != null) {
                file = path + "?" + query;
            } else {
                file = path;
            }
        } else if (query != null) {
            file = "?" + query;
        } else {
            file = null;
        }
    }

    public final void setPathAndQuery(String input) {
        if (input != null) {
            int i = input.indexOf('?');
            if (i != -1) {
                this.path = input.substring(0, i);
                this.query = input.substring(i + 1);
            } else {
                this.path = input;
                this.query = null;
            }
        } else {
            this.path = null;
            this.query = null;
        }

        updateFile();
    }

    public final void setQuery(String query) {
        this.query = query;
        updateFile();
    }

    public final void parseRequest() throws Fields.ParseException {
        HttpFields requestHeader = ((HttpFields) this.requestHeader);
        if (requestHeader.isEmpty()) {
            setMethod(null);
            setProtocolVersion(null);
            setProtocol(null);
            setHost(null);
            setPort(-1);
            setActualPort(-1);
            setPathAndQuery(null);
            return;
        }

        String method = requestHeader.getRequestMethod();
        setMethod(method);
        setProtocolVersion(requestHeader.getRequestProtocolVersion());

        String url = requestHeader.getRequestString();

        if (method.equals("CONNECT")) {
            int i = url.lastIndexOf(':');
            if (i != -1) {
                String destination = url.substring(0, i);
                int remotePort = Integer.parseInt(url.substring(i + 1));

                setProtocol("https");
                setHost(destination);
                setPort(remotePort);
                setActualPort(remotePort);
                setPathAndQuery(null);

                // Leave the port unset when it is the protocol's default
                Protocol.fromName(protocol).ifPresent(p -> {
                    if (p.defaultPort() == remotePort) {
                        setPort(-1);
                    }
                });
            } else {
                throw new Fields.ParseException("CONNECT request didn't include a port: " + url);
            }
        } else {
            URL u;

            if (url.startsWith("/")) {
                String absUrl = getProtocol() + "://" + requestHeader.getHost() + url;
                try {
                    u = UrlUtil.newUrl(absUrl);
                } catch (MalformedURLException mue) {
                    throw new Fields.ParseException("Malformed request URL \"" + absUrl + "\"");
                }
            } else {
                try {
                    u = UrlUtil.newUrl(url);
                } catch (MalformedURLException mue) {
                    throw new Fields.ParseException("Malformed request URL \"" + url + "\"");
                }
            }

            setProtocol(u.getProtocol());
            setHost(u.getHost());
            setPort(u.getPort());

            if (getPort() < 0) {
                setActualPort(UrlUtil.getPortOf(u));
            } else {
                setActualPort(getPort());
            }

            setPathAndQuery(u.getFile());
        }
    }

    @Override
    public final long getRequestCount() {
        return requestSize + requestHeaderSize + requestHandshakeSize;
    }

    @Override
    public final long getDuration() {
        return responseSize + responseHeaderSize + responseHandshakeSize;
    }

    @Override
    public final long getErrorCount() {
        return getRequestCount() + getDuration();
    }

    @Override
    public final long getSize() {
        return getRequestCount() + getDuration();
    }

    public static String statusLabel(ProxyEventStatus status) {
        switch (status) {
            case BEFORE:
                return "Init";
            case RECEIVED_REQUEST_FIRST_LINE:
            case RECEIVED_REQUEST_URL:
            case RECEIVED_REQUEST_HEADER:
                return "Sending";
            case RESOLVING:
                return "Resolving";
            case CONNECTING:
                return "Connecting";
            case CONNECTED:
                return "Connected";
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

    @Deprecated
    public static ProxyEventStatus parseStatus(String s) {
        if (s == null) {
            return null;
        } else if (s.equals("Initialising")) {
            return ProxyEventStatus.BEFORE;
        } else if (s.equals("Sending request header")) {
            return ProxyEventStatus.RECEIVED_REQUEST_HEADER;
        } else if (s.equals("Resolving remote host")) {
            return ProxyEventStatus.RESOLVING;
        } else if (s.equals("Connecting to remote host")) {
            return ProxyEventStatus.CONNECTING;
        } else if (s.equals("Connected to remote host")) {
            return ProxyEventStatus.CONNECTED;
        } else if (s.equals("Sending request body")) {
            return ProxyEventStatus.RECEIVING_REQUEST_BODY;
        } else if (s.equals("Waiting for response")) {
            return ProxyEventStatus.RECEIVED_REQUEST_BODY;
        } else if (s.equals("Waiting for response body")) {
            return ProxyEventStatus.RECEIVED_RESPONSE_HEADER;
        } else if (s.equals("Receiving response body")) {
            return ProxyEventStatus.RECEIVING_RESPONSE_BODY;
        } else if (s.equals("Received response body")) {
            return ProxyEventStatus.RECEIVED_RESPONSE_BODY;
        } else if (s.equals("Complete")) {
            return ProxyEventStatus.COMPLETE;
        } else if (s.equals("Failed") || s.equals("Exception")) {
            return ProxyEventStatus.EXCEPTION;
        } else if (s.equals("Blocked")) {
            return ProxyEventStatus.BLOCKED;
        } else if (s.equals("Unknown")) {
            return null;
        }

        throw new IllegalArgumentException("Unrecognized status string: " + s);
    }

    public static String statusDescription(ProxyEventStatus status) {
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

    public final List<TransactionRecord> getReferees() {
        List<TransactionRecord> referees = this.referees;
        if (referees != null) {
            synchronized (referees) {
                return new ArrayList<>(referees);
            }
        } else {
            return Collections.emptyList();
        }
    }

    public final void addReferee(TransactionRecord referee) {
        List<TransactionRecord> referees = this.referees;
        if (referees == null) {
            synchronized (this) {
                referees = this.referees;
                if (referees == null) {
                    this.referees = referees = new ArrayList<>();
                }
            }
        }

        synchronized (referees) {
            referees.add(referee);
        }
        fireChanged(new ModelEvent(this, referee, true));
    }

    public final void removeReferee(TransactionRecord referee) {
        boolean removed = false;

        List<TransactionRecord> referees = this.referees;
        if (referees != null) {
            synchronized (referees) {
                removed = referees.remove(referee);
            }
        }

        if (removed) {
            fireChanged(new ModelEvent(this, referee, true));
        }
    }

    public final String getRequestBodyText() throws CompressionUtils.ContentEncodingException {
        return decodeText(getDecodedRequestBody(), requestHeader);
    }

    public final String getRequestBodyString() {
        byte[] body;
        try {
            body = getDecodedRequestBody();
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException en) {
            body = getRawRequestBody();
        }

        return decodeText(body, requestHeader);
    }

    public final String getResponseBodyText() throws CompressionUtils.ContentEncodingException {
        return decodeText(getDecodedResponseBody(), responseHeader);
    }

    public final String getResponseBodyString() {
        byte[] body;
        try {
            body = getDecodedResponseBody();
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException en) {
            body = getRawResponseBody();
        }

        return decodeText(body, responseHeader);
    }

    private static String decodeText(byte[] b, Fields header) {
        if (b == null) return null;

        String charset = (header != null) ? ContentTypes.getCharset(header) : "ISO-8859-1";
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

    public final void appendNotes(String notes) {
        if (this.notes == null) {
            this.notes = notes;
        } else {
            this.notes = (this.notes + "\n" + notes).trim();
        }
    }

    @Override
    public final Date getEarliestDate() {
        if (startTime != null) return startTime;
        else return null;
    }

    @Override
    public final Date getLatestDate() {
        if (endTime != null) return endTime;
        else if (responseBeginTime != null) return responseBeginTime;
        else if (requestCompleteTime != null) return requestCompleteTime;
        else if (requestBeginTime != null) return requestBeginTime;
        else return startTime;
    }

    public final void setAlpnProtocol(String value) {
        this.alpnProtocol = value;

        if ("h2".equals(value)) {
            ModelNode2 n = this;
            while (n != null) {
                if ((n = n.getParent()) instanceof Host2) {
                    ((Host2) n).setHttp2(true);
                }
            }
        }
    }

    @NonNull
    public final Map<String, String> getConnectionAttributes() {
        Map<String, String> connectionAttributes = this.connectionAttributes;
        if (connectionAttributes != null) {
            synchronized (connectionAttributes) {
                return new LinkedHashMap<>(connectionAttributes);
            }
        } else {
            return Collections.emptyMap();
        }
    }

    public final void setConnectionAttributes(@Nullable Map<String, String> p) {
        if (p == null) {
            connectionAttributes = null;
        } else {
            synchronized (p) {
                connectionAttributes = new LinkedHashMap<>(p);
            }
        }
    }

    @NonNull
    public final Set<String> getConnectionTags() {
        Set<String> connectionTags = this.connectionTags;

        if (connectionTags == null) return Collections.emptySet();
        else synchronized (connectionTags) {
            return new LinkedHashSet<>(connectionTags);
        }
    }

    public final void setConnectionTags(@Nullable Set<String> p) {
        if (p == null) {
            connectionTags = null;
        } else {
            synchronized (p) {
                connectionTags = new LinkedHashSet<>(p);
            }
        }
    }

    public final synchronized void recordSent(@NonNull WebSocketMessage message) {
        storeWebSocketMessage(message);

        if (isControlFrame(message.getType())) {
            ++controlFramesSent;
        } else {
            ++messagesSent;
        }
    }

    public final synchronized void recordReceived(@NonNull WebSocketMessage message) {
        storeWebSocketMessage(message);

        if (isControlFrame(message.getType())) {
            ++controlFramesReceived;
        } else {
            ++messagesReceived;
        }
    }

    private static boolean isControlFrame(WebSocketMessage.Type type) {
        switch (type) {
            case PING:
            case PONG:
            case CLOSE:
            case UNKNOWN_CONTROL:
                return true;
        }
        return false;
    }

    private void storeWebSocketMessage(@NonNull WebSocketMessage message) {
        if (webSocketMessageLimit == 0) {
            webSocketMessagesDropped = true;
            return;
        }

        List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
        if (webSocketMessages == null) {
            synchronized (this) {
                webSocketMessages = this.webSocketMessages;
                if (webSocketMessages == null) {
                    this.webSocketMessages = webSocketMessages = new LinkedList<>();
                }
            }
        }

        synchronized (webSocketMessages) {
            webSocketMessages.add(message);

            if (webSocketMessageLimit >= 0) {
                while (webSocketMessages.size() > webSocketMessageLimit) {
                    webSocketMessages.remove(0);
                    webSocketMessagesDropped = true;
                }
            }
        }

        fireChanged(new ModelEvent(this));
    }

    @NonNull
    public final List<WebSocketMessage> getWebSocketMessages() {
        List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
        if (webSocketMessages == null) {
            return Collections.emptyList();
        } else {
            synchronized (webSocketMessages) {
                return new ArrayList<>(webSocketMessages);
            }
        }
    }

    public final void setWebSocketMessages(@Nullable List<WebSocketMessage> messages) {
        if (messages != null) {
            synchronized (messages) {
                this.webSocketMessages = new LinkedList<>(messages);
            }
        } else {
            this.webSocketMessages = null;
        }
    }

    public final void copyWebSocketMessagesTo(@NonNull List<WebSocketMessage> messages) {
        List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
        if (webSocketMessages != null) {
            synchronized (webSocketMessages) {
                messages.addAll(webSocketMessages);
            }
        }
    }

    // ========== Conversion help

    final void populateFrom(Transaction tx, SessionConverter converter) {
        this.method = tx.getMethod();
        this.protocolVersion = tx.getProtocolVersion();
        this.protocol = tx.getProtocol();
        this.host = tx.getHost();
        this.port = tx.getPort();
        this.actualPort = tx.getActualPort();
        this.path = tx.getPath();
        this.query = tx.getQuery();
        this.file = tx.getFile();
        this.remoteAddress = tx.getRemoteAddress();
        this.clientAddress = tx.getClientAddress();
        this.clientPort = tx.getClientPort();
        this.clientLocalPort = tx.getClientLocalPort();
        this.remoteLocalPort = tx.getRemoteLocalPort();
        this.startTime = tx.getStartTime();
        this.endTime = tx.getEndTime();
        this.requestBeginTime = tx.getRequestBeginTime();
        this.requestCompleteTime = tx.getRequestCompleteTime();
        this.responseBeginTime = tx.getResponseBeginTime();
        this.dnsDuration = tx.getDnsDuration();
        this.connectDuration = tx.getConnectDuration();
        this.sslDuration = tx.getSslDuration();
        this.requestHeader = tx.getRequestHeader();
        this.requestBody = tx.getRequestBody();
        this.requestSize = tx.getRequestSize();
        this.requestHeaderSize = tx.getRequestHeaderSize();
        this.requestHandshakeSize = tx.getRequestHandshakeSize();
        this.responseHeader = tx.getResponseHeader();
        this.responseBody = tx.getResponseBody();
        this.responseSize = tx.getResponseSize();
        this.responseHeaderSize = tx.getResponseHeaderSize();
        this.responseHandshakeSize = tx.getResponseHandshakeSize();
        this.exception = tx.getException() != null ? ExceptionMessages.describeException(tx.getException()) : null;
        this.status = tx.getStatus();
        this.referees = new ArrayList<>();
        for (Transaction txr : tx.getReferees()) {
            this.referees.add(converter.convertTransaction(txr));
        }
        this.requestBodyDecoded = tx.isRequestBodyDecoded();
        this.responseBodyDecoded = tx.isResponseBodyDecoded();
        this.notes = tx.getNotes();
        this.keptAlive = tx.getKeptAlive();
        this.clientKeptAlive = tx.getClientKeptAlive();
        this.tunnel = tx.getTunnel() != null ? tx.getTunnel() : false;
        this.webSocket = tx.getWebSocket() != null ? tx.getWebSocket() : false;
        this.cipherSuite = tx.getCipherSuite();
        this.clientCipherSuite = tx.getClientCipherSuite();
        this.clientProposedCipherSuites = tx.getClientProposedCipherSuites();
        this.proposedCipherSuites = tx.getProposedCipherSuites();
        this.sslProtocol = tx.getSslProtocol();
        this.proposedSslProtocol = tx.getProposedSslProtocol();
        this.clientSslProtocol = tx.getClientSslProtocol();
        this.clientProposedSslProtocol = tx.getClientProposedSslProtocol();
        this.alpnProtocol = tx.getAlpnProtocol();
        this.clientProposedAlpnProtocols = tx.getClientProposedAlpnProtocols();
        this.proposedAlpnProtocols = tx.getProposedAlpnProtocols();
        this.serverCertificates = tx.getServerCertificates();
        this.clientCertificates = tx.getClientCertificates();
        this.sslSessionId = tx.getSslSessionID();
        this.clientSslSessionId = tx.getClientSslSessionID();
        this.proposedSslSessionId = tx.getProposedSslSessionID();
        this.clientProposedSslSessionId = tx.getClientProposedSslSessionID();
        this.clientProposedExtensions = tx.getClientProposedExtensions();
        this.clientExtensions = tx.getClientExtensions();
        this.proposedExtensions = tx.getProposedExtensions();
        this.serverExtensions = tx.getServerExtensions();
        this.sslAlert = tx.getSslAlert();
        setConnectionAttributes(tx.getConnectionAttributes());
        setWebSocketMessages(tx.getWebSocketMessages());
        this.messagesSent = tx.getMessagesSent();
        this.messagesReceived = tx.getMessagesReceived();
        this.controlFramesSent = tx.getControlFramesSent();
        this.controlFramesReceived = tx.getControlFramesReceived();
        this.webSocketMessagesDropped = tx.getWebSocketMessagesDropped();
        this.requestFlow.populate(tx.getRequestFlow());
        this.responseFlow.populate(tx.getResponseFlow());
    }

    @Generated
    public final String getMethod() {
        return this.method;
    }

    @Generated
    public final void setMethod(String method) {
        this.method = method;
    }

    @Generated
    public final String getProtocolVersion() {
        return this.protocolVersion;
    }

    @Generated
    public final void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    @Generated
    public final String getProtocol() {
        return this.protocol;
    }

    @Generated
    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Generated
    public final String getHost() {
        return this.host;
    }

    @Generated
    public final void setHost(String host) {
        this.host = host;
    }

    @Generated
    public final int getPort() {
        return this.port;
    }

    @Generated
    public final void setPort(int port) {
        this.port = port;
    }

    @Generated
    public final int getActualPort() {
        return this.actualPort;
    }

    @Generated
    public final void setActualPort(int actualPort) {
        this.actualPort = actualPort;
    }

    @Generated
    public final String getPath() {
        return this.path;
    }

    @Generated
    public final String getQuery() {
        return this.query;
    }

    @Generated
    public final String getFile() {
        return this.file;
    }

    @Generated
    public final InetAddress getRemoteAddress() {
        return this.remoteAddress;
    }

    @Generated
    public final void setRemoteAddress(InetAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Generated
    public final InetAddress getClientAddress() {
        return this.clientAddress;
    }

    @Generated
    public final void setClientAddress(InetAddress clientAddress) {
        this.clientAddress = clientAddress;
    }

    @Generated
    public final int getClientPort() {
        return this.clientPort;
    }

    @Generated
    public final void setClientPort(int clientPort) {
        this.clientPort = clientPort;
    }

    @Generated
    public final int getClientLocalPort() {
        return this.clientLocalPort;
    }

    @Generated
    public final void setClientLocalPort(int clientLocalPort) {
        this.clientLocalPort = clientLocalPort;
    }

    @Generated
    public final int getRemoteLocalPort() {
        return this.remoteLocalPort;
    }

    @Generated
    public final void setRemoteLocalPort(int remoteLocalPort) {
        this.remoteLocalPort = remoteLocalPort;
    }

    @Generated
    public final Date getStartTime() {
        return this.startTime;
    }

    /**
     * The transaction is placed in time by its start.
     */
    @Override
    public final Date getTimestamp() {
        return this.startTime;
    }

    @Generated
    public final void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Generated
    public final Date getEndTime() {
        return this.endTime;
    }

    @Generated
    public final void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Generated
    public final Date getRequestBeginTime() {
        return this.requestBeginTime;
    }

    @Generated
    public final void setRequestBeginTime(Date requestBeginTime) {
        this.requestBeginTime = requestBeginTime;
    }

    @Generated
    public final Date getRequestCompleteTime() {
        return this.requestCompleteTime;
    }

    @Generated
    public final void setRequestCompleteTime(Date requestCompleteTime) {
        this.requestCompleteTime = requestCompleteTime;
    }

    @Generated
    public final Date getResponseBeginTime() {
        return this.responseBeginTime;
    }

    @Generated
    public final void setResponseBeginTime(Date responseBeginTime) {
        this.responseBeginTime = responseBeginTime;
    }

    @Generated
    public final Long getDnsDuration() {
        return this.dnsDuration;
    }

    @Generated
    public final void setDnsDuration(Long dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    @Generated
    public final Long getConnectDuration() {
        return this.connectDuration;
    }

    @Generated
    public final void setConnectDuration(Long connectDuration) {
        this.connectDuration = connectDuration;
    }

    @Generated
    public final Long getSslDuration() {
        return this.sslDuration;
    }

    @Generated
    public final void setSslDuration(Long sslDuration) {
        this.sslDuration = sslDuration;
    }

    @Generated
    public final Fields getRequestHeader() {
        return this.requestHeader;
    }

    @Generated
    public final void setRequestHeader(Fields requestHeader) {
        this.requestHeader = requestHeader;
    }

    @Generated
    public final long getRequestSize() {
        return this.requestSize;
    }

    @Generated
    public final void setRequestSize(long requestSize) {
        this.requestSize = requestSize;
    }

    @Generated
    public final int getRequestHeaderSize() {
        return this.requestHeaderSize;
    }

    @Generated
    public final void setRequestHeaderSize(int requestHeaderSize) {
        this.requestHeaderSize = requestHeaderSize;
    }

    @Generated
    public final int getRequestHandshakeSize() {
        return this.requestHandshakeSize;
    }

    @Generated
    public final void setRequestHandshakeSize(int requestHandshakeSize) {
        this.requestHandshakeSize = requestHandshakeSize;
    }

    @Generated
    public final Fields getResponseHeader() {
        return this.responseHeader;
    }

    @Generated
    public final void setResponseHeader(Fields responseHeader) {
        this.responseHeader = responseHeader;
    }

    @Generated
    public final long getResponseSize() {
        return this.responseSize;
    }

    @Generated
    public final void setResponseSize(long responseSize) {
        this.responseSize = responseSize;
    }

    @Generated
    public final int getResponseHeaderSize() {
        return this.responseHeaderSize;
    }

    @Generated
    public final void setResponseHeaderSize(int responseHeaderSize) {
        this.responseHeaderSize = responseHeaderSize;
    }

    @Generated
    public final int getResponseHandshakeSize() {
        return this.responseHandshakeSize;
    }

    @Generated
    public final void setResponseHandshakeSize(int responseHandshakeSize) {
        this.responseHandshakeSize = responseHandshakeSize;
    }

    @Generated
    public final String getException() {
        return this.exception;
    }

    @Generated
    public final void setException(String exception) {
        this.exception = exception;
    }

    @Generated
    public final ProxyEventStatus getStatus() {
        return this.status;
    }

    @Generated
    public final void setStatus(ProxyEventStatus status) {
        this.status = status;
    }

    @Generated
    public final boolean isRequestBodyDecoded() {
        return this.requestBodyDecoded;
    }

    @Generated
    public final void setRequestBodyDecoded(boolean requestBodyDecoded) {
        this.requestBodyDecoded = requestBodyDecoded;
    }

    @Generated
    public final boolean isResponseBodyDecoded() {
        return this.responseBodyDecoded;
    }

    @Generated
    public final void setResponseBodyDecoded(boolean responseBodyDecoded) {
        this.responseBodyDecoded = responseBodyDecoded;
    }

    @Generated
    public final String getNotes() {
        return this.notes;
    }

    @Generated
    public final void setNotes(String notes) {
        this.notes = notes;
    }

    @Generated
    public final TransactionRecord getParentTransaction() {
        return this.parentTransaction;
    }

    @Generated
    public final void setParentTransaction(TransactionRecord parentTransaction) {
        this.parentTransaction = parentTransaction;
    }

    @Generated
    public final Boolean getKeptAlive() {
        return this.keptAlive;
    }

    @Generated
    public final void setKeptAlive(Boolean keptAlive) {
        this.keptAlive = keptAlive;
    }

    @Generated
    public final Boolean getClientKeptAlive() {
        return this.clientKeptAlive;
    }

    @Generated
    public final void setClientKeptAlive(Boolean clientKeptAlive) {
        this.clientKeptAlive = clientKeptAlive;
    }

    @Generated
    public final boolean isTunnel() {
        return this.tunnel;
    }

    @Generated
    public final void setTunnel(boolean tunnel) {
        this.tunnel = tunnel;
    }

    @Generated
    public final boolean isWebSocket() {
        return this.webSocket;
    }

    @Generated
    public final void setWebSocket(boolean webSocket) {
        this.webSocket = webSocket;
    }

    @Generated
    public final String getCipherSuite() {
        return this.cipherSuite;
    }

    @Generated
    public final void setCipherSuite(String cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    @Generated
    public final String getClientCipherSuite() {
        return this.clientCipherSuite;
    }

    @Generated
    public final void setClientCipherSuite(String clientCipherSuite) {
        this.clientCipherSuite = clientCipherSuite;
    }

    @Generated
    public final List<String> getClientProposedCipherSuites() {
        return this.clientProposedCipherSuites;
    }

    @Generated
    public final void setClientProposedCipherSuites(List<String> clientProposedCipherSuites) {
        this.clientProposedCipherSuites = clientProposedCipherSuites;
    }

    @Generated
    public final List<String> getProposedCipherSuites() {
        return this.proposedCipherSuites;
    }

    @Generated
    public final void setProposedCipherSuites(List<String> proposedCipherSuites) {
        this.proposedCipherSuites = proposedCipherSuites;
    }

    @Generated
    public final String getSslProtocol() {
        return this.sslProtocol;
    }

    @Generated
    public final void setSslProtocol(String sslProtocol) {
        this.sslProtocol = sslProtocol;
    }

    @Generated
    public final String getProposedSslProtocol() {
        return this.proposedSslProtocol;
    }

    @Generated
    public final void setProposedSslProtocol(String proposedSslProtocol) {
        this.proposedSslProtocol = proposedSslProtocol;
    }

    @Generated
    public final String getClientSslProtocol() {
        return this.clientSslProtocol;
    }

    @Generated
    public final void setClientSslProtocol(String clientSslProtocol) {
        this.clientSslProtocol = clientSslProtocol;
    }

    @Generated
    public final String getClientProposedSslProtocol() {
        return this.clientProposedSslProtocol;
    }

    @Generated
    public final void setClientProposedSslProtocol(String clientProposedSslProtocol) {
        this.clientProposedSslProtocol = clientProposedSslProtocol;
    }

    @Generated
    public final String getAlpnProtocol() {
        return this.alpnProtocol;
    }

    @Generated
    public final List<String> getClientProposedAlpnProtocols() {
        return this.clientProposedAlpnProtocols;
    }

    @Generated
    public final void setClientProposedAlpnProtocols(List<String> clientProposedAlpnProtocols) {
        this.clientProposedAlpnProtocols = clientProposedAlpnProtocols;
    }

    @Generated
    public final List<String> getProposedAlpnProtocols() {
        return this.proposedAlpnProtocols;
    }

    @Generated
    public final void setProposedAlpnProtocols(List<String> proposedAlpnProtocols) {
        this.proposedAlpnProtocols = proposedAlpnProtocols;
    }

    @Generated
    public final List<@NonNull Certificate> getServerCertificates() {
        return this.serverCertificates;
    }

    @Generated
    public final void setServerCertificates(List<@NonNull Certificate> serverCertificates) {
        this.serverCertificates = serverCertificates;
    }

    @Generated
    public final List<@NonNull Certificate> getClientCertificates() {
        return this.clientCertificates;
    }

    @Generated
    public final void setClientCertificates(List<@NonNull Certificate> clientCertificates) {
        this.clientCertificates = clientCertificates;
    }

    @Generated
    public final byte[] getSslSessionId() {
        return this.sslSessionId;
    }

    @Generated
    public final void setSslSessionId(byte[] sslSessionId) {
        this.sslSessionId = sslSessionId;
    }

    @Generated
    public final byte[] getClientSslSessionId() {
        return this.clientSslSessionId;
    }

    @Generated
    public final void setClientSslSessionId(byte[] clientSslSessionId) {
        this.clientSslSessionId = clientSslSessionId;
    }

    @Generated
    public final byte[] getProposedSslSessionId() {
        return this.proposedSslSessionId;
    }

    @Generated
    public final void setProposedSslSessionId(byte[] proposedSslSessionId) {
        this.proposedSslSessionId = proposedSslSessionId;
    }

    @Generated
    public final byte[] getClientProposedSslSessionId() {
        return this.clientProposedSslSessionId;
    }

    @Generated
    public final void setClientProposedSslSessionId(byte[] clientProposedSslSessionId) {
        this.clientProposedSslSessionId = clientProposedSslSessionId;
    }

    @Generated
    public final List<SSLExtension> getClientProposedExtensions() {
        return this.clientProposedExtensions;
    }

    @Generated
    public final void setClientProposedExtensions(List<SSLExtension> clientProposedExtensions) {
        this.clientProposedExtensions = clientProposedExtensions;
    }

    @Generated
    public final List<SSLExtension> getClientExtensions() {
        return this.clientExtensions;
    }

    @Generated
    public final void setClientExtensions(List<SSLExtension> clientExtensions) {
        this.clientExtensions = clientExtensions;
    }

    @Generated
    public final List<SSLExtension> getProposedExtensions() {
        return this.proposedExtensions;
    }

    @Generated
    public final void setProposedExtensions(List<SSLExtension> proposedExtensions) {
        this.proposedExtensions = proposedExtensions;
    }

    @Generated
    public final List<SSLExtension> getServerExtensions() {
        return this.serverExtensions;
    }

    @Generated
    public final void setServerExtensions(List<SSLExtension> serverExtensions) {
        this.serverExtensions = serverExtensions;
    }

    @Generated
    public final byte getSslAlert() {
        return this.sslAlert;
    }

    @Generated
    public final void setSslAlert(byte sslAlert) {
        this.sslAlert = sslAlert;
    }

    @Generated
    public final int getMessagesSent() {
        return this.messagesSent;
    }

    @Generated
    public final void setMessagesSent(int messagesSent) {
        this.messagesSent = messagesSent;
    }

    @Generated
    public final int getMessagesReceived() {
        return this.messagesReceived;
    }

    @Generated
    public final void setMessagesReceived(int messagesReceived) {
        this.messagesReceived = messagesReceived;
    }

    @Generated
    public final int getControlFramesSent() {
        return this.controlFramesSent;
    }

    @Generated
    public final void setControlFramesSent(int controlFramesSent) {
        this.controlFramesSent = controlFramesSent;
    }

    @Generated
    public final int getControlFramesReceived() {
        return this.controlFramesReceived;
    }

    @Generated
    public final void setControlFramesReceived(int controlFramesReceived) {
        this.controlFramesReceived = controlFramesReceived;
    }

    @Generated
    public final Boolean getWebSocketMessagesDropped() {
        return this.webSocketMessagesDropped;
    }

    @Generated
    public final void setWebSocketMessagesDropped(Boolean webSocketMessagesDropped) {
        this.webSocketMessagesDropped = webSocketMessagesDropped;
    }

    @Generated
    @NonNull
    public final Flow getRequestFlow() {
        return this.requestFlow;
    }

    @Generated
    public final void setRequestFlow(@NonNull Flow requestFlow) {
        if (requestFlow == null) {
            throw new NullPointerException("requestFlow is marked non-null but is null");
        }
        this.requestFlow = requestFlow;
    }

    @Generated
    @NonNull
    public final Flow getResponseFlow() {
        return this.responseFlow;
    }

    @Generated
    public final void setResponseFlow(@NonNull Flow responseFlow) {
        if (responseFlow == null) {
            throw new NullPointerException("responseFlow is marked non-null but is null");
        }
        this.responseFlow = responseFlow;
    }

    @Generated
    public final Connection getConnection() {
        return this.connection;
    }

    // The names under which the callers in the other parts reach the members above.

    public final Fields getHeaders(@NonNull TransactionSide side) {
        return getFields(side);
    }

    public final InputStream openBodyStream(@NonNull TransactionSide side) {
        return getBodyStream(side);
    }

    /** End time as recorded, without falling back to earlier timestamps. */
    public final Date getEndTime2() {
        return endTime;
    }

    /** Request body size as recorded, without headers or handshake. */
    public final long getRequestSize2() {
        return requestSize;
    }

    /** Response body size as recorded, without headers or handshake. */
    public final long getResponseSize2() {
        return responseSize;
    }

    public final byte @Nullable [] getRequestBody() {
        return getRawRequestBody();
    }

    public final byte @Nullable [] getResponseRawBody() {
        return getRawResponseBody();
    }

    public final InputStream getRequestStream() {
        return getRequestBodyStream();
    }

    public final InputStream getResponseStream() {
        return getResponseBodyStream();
    }

    public final InputStream getDecodedResponseStream() {
        return getDecodedResponseBodyStream();
    }

    public final String getRequestText() {
        return getRequestBodyString();
    }

    public final String getResponseText() {
        return getResponseBodyString();
    }

    public final String getDecodedResponseBodyText() throws CompressionUtils.ContentEncodingException {
        return getResponseBodyText();
    }

    public final long getRequestBodyLength() throws CompressionUtils.ContentEncodingException {
        return getRequestBodySize();
    }

    /** The decoded response body size, or 0 where it can't be decoded. */
    public final long getResponseBodySize() {
        try {
            return getResponseBodyLength();
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
            return 0;
        }
    }

    public final boolean isRequestEncoded() {
        return isRequestBodyEncoded();
    }

    public final boolean isResponseEncoded() {
        return isResponseBodyEncoded();
    }

    public final int getHttpStatus() {
        return getResponseStatus2();
    }

    public final String getErrorMessage() {
        return getException();
    }

    public final void setErrorMessage(String errorMessage) {
        setException(errorMessage);
    }

    public final Set<String> getLabels() {
        return getConnectionTags();
    }

    public final Set<String> getTags() {
        return getConnectionTags();
    }

    public final void setTags(@Nullable Set<String> tags) {
        setConnectionTags(tags);
    }

    public final TransactionRecord getParent2() {
        return getParentTransaction();
    }

    public final String getRequestUrl() {
        return getUrlString();
    }

    public final InputStream getRawBodyStream(@NonNull TransactionSide side) {
        return getBodyStream(side);
    }

    /** The request path with its query, as the request line carries it. */
    public final String getPathAndQuery() {
        return getFile();
    }

    public final void setScheme(String scheme) {
        setProtocol(scheme);
    }

    public final void detachConnection() {
        clearConnection();
    }

    public final void addWebSocketMessagesTo(@NonNull List<WebSocketMessage> target) {
        copyWebSocketMessagesTo(target);
    }

    public final void recordSentMessage(@NonNull WebSocketMessage message) {
        recordSent(message);
    }

    public final void recordReceivedMessage(@NonNull WebSocketMessage message) {
        recordReceived(message);
    }

    @Deprecated
    public static ProxyEventStatus statusFromLabel(String label) {
        return parseStatus(label);
    }
}
