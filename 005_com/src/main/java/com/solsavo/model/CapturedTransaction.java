/*
 * Holds the state of one proxied request/response exchange: URL parts, addresses, timings, headers
 * and bodies, byte counts, TLS negotiation details, notes, tags, referring transactions and
 * WebSocket traffic. Each body is stored either as a plain array or in a BodyBuffer, chosen by
 * setRequestBody/setResponseBody, and every reader checks the buffer first. Decoded views pass the
 * raw bytes through ContentEncodingUtil unless the matching ...BodyDecoded flag says they are
 * already decoded. The URL is kept as path, query and their joined form file; setPath, setQuery
 * and setPathAndQuery rebuild these together, and parseRequestLine fills them from the request
 * header. Collections shared between threads are volatile fields created lazily, locked on the
 * collection itself and handed out only as copies, while clone and copyState give a copy its own
 * headers and collections.
 */
package com.solsavo.model;

import com.solsavo.CharlesContext;
import com.xk72.charles.model.Transaction;
import com.xk72.common.net.Location;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Fields;
import com.xk72.proxy.Fields.ParseException;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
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

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents a captured transaction - i.e. information about a single request/response pair.
 */
public class CapturedTransaction extends ModelNode implements Visitable, Cloneable {

  @Getter
  @Setter
  private String method; // such as GET or POST

  @Getter
  @Setter
  private String protocolVersion; // e.g. 'HTTP/1.1'

  /**
   * parseRequestLine reads this value when building the URL for a request line that starts with
   * "/", so it must already hold the scheme before that call.
   */
  @Getter
  @Setter(AccessLevel.PUBLIC)
  private String protocol; // e.g. http or https

  @Getter
  @Setter(AccessLevel.PUBLIC)
  private String host;

  /**
   * -1 means no explicit port: getFullUrl then leaves out ":port", and parseRequestLine resets a
   * CONNECT port to -1 when it equals the scheme's default port.
   */
  @Getter
  @Setter
  private int port = -1;

  /**
   * The actual server port number of the request
   */
  @Getter
  @Setter(AccessLevel.PUBLIC)
  private int actualPort = -1;

  /**
   * The path without any query string
   */
  @Getter
  private transient String path;

  /**
   * Just the query string
   */
  @Getter
  private transient String query;

  /**
   * The path and query string
   */
  @Getter
  private String file;

  @Getter
  @Setter
  private InetAddress remoteAddress;

  @Getter
  @Setter
  private InetAddress clientAddress;

  @Getter
  @Setter
  private int clientPort;

  @Getter
  @Setter
  private int clientLocalPort; // Local port used

  @Getter
  @Setter
  private int remoteLocalPort;

  /**
   * Only the setter is generated here; getStartTime is written out by hand below because it
   * overrides the parent's method.
   */
  @Setter
  private Date startTime;

  @Getter
  @Setter
  private Date endTime;

  @SuppressWarnings("squid:S1700") // Getter is manually implemented.
  private Date requestBeginTime;

  @Getter
  @Setter
  private Date requestCompleteTime;

  @Getter
  @Setter
  private Date responseBeginTime;

  @Getter
  @Setter
  private Long dnsDuration;

  @Getter
  @Setter
  private Long connectDuration;

  @Getter
  @Setter
  private Long sslDuration;

  @Getter
  @Setter
  private Fields requestHeader;

  /**
   * After setRequestBody, at most one of requestBody and requestBodyBuffer is non-null. The body
   * readers check the buffer first and fall back to this array.
   */
  private byte[] requestBody;

  @Getter
  @Setter
  private long requestSize;

  @Getter
  @Setter
  private int requestHeaderSize;

  @Getter
  @Setter
  private int requestHandshakeSize; // not part of requestSize

  @Getter
  @Setter
  private Fields responseHeader;

  private byte[] responseBody;

  @Getter
  @Setter
  private long responseSize;

  @Getter
  @Setter
  private int responseHeaderSize;

  @Getter
  @Setter
  private int responseHandshakeSize; // not part of responseSize

  @Getter
  @Setter
  private String error;

  @Getter
  @Setter
  private ProxyEventStatus status;

  /**
   * Created lazily by addReferee under a lock on this object. Every other access locks on the list
   * itself and reads the volatile field once into a local variable.
   */
  private volatile List<CapturedTransaction> referees;

  @Getter
  @Setter
  private boolean requestBodyDecoded;

  @Getter
  @Setter
  private boolean responseBodyDecoded;

  @Getter
  @Setter
  private String notes;

  @Getter
  @Setter
  private Boolean keptAlive;

  @Getter
  @Setter
  private Boolean clientKeptAlive;

  @Getter
  @Setter
  private boolean tunnel;

  @Getter
  @Setter
  private boolean webSocket;

  @Getter
  @Setter(AccessLevel.PUBLIC)
  private String cipherSuite;

  @Getter
  @Setter
  private String clientCipherSuite;

  @Getter
  @Setter
  private List<String> clientProposedCipherSuites;

  @Getter
  @Setter
  private List<String> proposedCipherSuites;

  @Getter
  @Setter
  private String sslProtocol;

  @Getter
  @Setter
  @SuppressWarnings("squid:S1170")
  private String proposedSslProtocol;

  @Getter
  @Setter
  private String clientSslProtocol;

  @Getter
  @Setter
  private String clientProposedSslProtocol;

  @Getter
  private String alpnProtocol;

  @Getter
  @Setter
  private List<String> clientProposedAlpnProtocols;

  @Getter
  @Setter
  private List<String> proposedAlpnProtocols;

  @Getter
  @Setter
  private List<@NonNull Certificate> serverCertificates;

  @Getter
  @Setter
  private List<@NonNull Certificate> clientCertificates;

  @Getter
  @Setter
  private byte[] sslSessionId;

  @Getter
  @Setter
  private byte[] clientSslSessionId;

  @Getter
  @Setter
  private byte[] proposedSslSessionId;

  @Getter
  @Setter
  private byte[] clientProposedSslSessionId;

  @Getter
  @Setter
  private List<SSLExtension> clientProposedExtensions;

  @Getter
  @Setter
  private List<SSLExtension> clientExtensions;

  @Getter
  @Setter
  private List<SSLExtension> proposedExtensions;

  @Getter
  @Setter
  private List<SSLExtension> serverExtensions;

  @Getter
  @Setter
  private byte sslAlert;

  /**
   * Replaced as a whole by setConnectionAttributes with a fresh LinkedHashMap, so insertion order
   * is preserved. Readers copy it while holding its lock.
   */
  private volatile Map<String, String> connectionAttributes;

  /**
   * Replaced as a whole by setTags with a fresh LinkedHashSet. A null field reads back through
   * getTags as an empty set.
   */
  private volatile Set<String> tags;

  /**
   * Appended to by storeWebSocketMessage and trimmed from the front when a positive cap is set.
   * Readers receive ArrayList copies.
   */
  private volatile List<WebSocketMessage> webSocketMessages;

  /**
   * The record methods count control frames (ping, pong, close, unknown control) separately from
   * data messages. The counters keep rising even when stored messages are dropped.
   */
  @Getter
  @Setter
  private int messagesSent, messagesReceived, controlFramesSent, controlFramesReceived;

  @Getter
  @Setter
  private Boolean webSocketMessagesDropped;

  @Getter
  @Setter
  @NonNull
  Flow requestFlow = new Flow();

  @Getter
  @Setter
  @NonNull
  Flow responseFlow = new Flow();

  /**
   * Read once when the object is built: 0 stores no messages and only sets
   * webSocketMessagesDropped, a negative value stores every message, and a positive value keeps
   * the newest N. It falls back to -1, meaning unlimited, when no context instance exists.
   */
  private transient int maxWebSocketMessages = CharlesContext.getInstance() != null
      ? CharlesContext.getInstance().getConfiguration().getWebSocketConfiguration().getMaxMessages()
      : -1;

  /**
   * When non-null, each buffer replaces the matching byte-array body.
   * setRequestBody/setResponseBody choose between the two, and release disposes of the buffers.
   */
  transient BodyBuffer requestBodyBuffer, responseBodyBuffer;
  transient long streamedBytes;

  @Getter
  private transient Connection connection;

  public CapturedTransaction() {
    this(null);
  }

  public CapturedTransaction(final Connection connection) {
    this.connection = connection;
  }

  @Override
  public final void accept(final ModelVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * This is used after a transaction has ceased, so that the transaction isn't inadvertently referencing an 'old'
   * connection.
   */
  public final void clearConnection() {
    connection = null;
  }

  @Override
  public final void release() {
    // The parent is released first. The body buffers are then disposed, but the fields still point
    // at them afterwards.
    super.release();
    connection = null;
    if (requestBodyBuffer != null) {
      requestBodyBuffer.dispose();
    }
    if (responseBodyBuffer != null) {
      responseBodyBuffer.dispose();
    }
  }

  /**
   * @param side
   * @return headers for the specified side (request or response); returns null if no headers have been assigned
   */
  public final @Nullable Fields getHeaders(final @NonNull TransactionSide side) {
    // This and the four methods below only route a TransactionSide to the matching request or
    // response method. An enum constant other than REQUEST or RESPONSE throws
    // IllegalArgumentException.
    switch (side) {
      case REQUEST:
        return requestHeader;
      case RESPONSE:
        return responseHeader;
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * Returns the raw body for the specified side (request or response) or null if there is no body.
   */
  public final byte @Nullable [] getRawBody(final @NonNull TransactionSide side) {
    switch (side) {
      case REQUEST:
        return getRawRequestBody();
      case RESPONSE:
        return getResponseRawBody();
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * Returns the decoded body for the specified side (request or response) or null if there is no body.
   *
   * @throws IOException if the body cannot be read or decoded
   */
  public final byte @Nullable [] getDecodedBody(final @NonNull TransactionSide side) throws IOException {
    switch (side) {
      case REQUEST:
        return getRequestDecodedBody();
      case RESPONSE:
        return getResponseDecodedBody();
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * @param side
   * @return the decoded body stream for the given side, or null if there is no body
   */
  public final @Nullable InputStream getBodyStream(final @NonNull TransactionSide side) {
    switch (side) {
      case REQUEST:
        return getRequestBodyDecodedStream();
      case RESPONSE:
        return getResponseDecodedStream();
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * @param side the relevant side; request or response.
   * @return true if the side in question has a body, otherwise false.
   */
  public final boolean hasBody(final @NonNull TransactionSide side) {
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
   * @return the raw body for the request or null if there is no body
   */
  public final byte @Nullable [] getRawRequestBody() {
    // If a buffer is present, its bytes are returned; otherwise the plain array is returned, which
    // is null when no body was set.
    if (requestBodyBuffer != null) {
      return requestBodyBuffer.getBytes();
    } else {
      return requestBody;
    }
  }

  /**
   * @param header
   * @return the Content-Encoding in the specified header, if there is one, otherwise null
   */
  private static String getContentEncoding(final Fields header) {
    // A null header gives null. Otherwise the Content-Encoding field value is passed to
    // ContentEncodingUtil.normalize, and whatever that returns is treated as the encoding name.
    return header != null ? com.xk72.proxy.lib.ContentEncodingUtil.normalize(header.getField("Content-Encoding")) : null;
  }

  /**
   * @return the Content-Encoding in the request header, if present, otherwise null
   */
  public final String getRequestContentEncoding() {
    return getContentEncoding(requestHeader);
  }

  public final boolean isRequestEncoded() {
    // True only when a Content-Encoding header is present and the body has not been marked as
    // already decoded. A decoded body keeps its header but is then read as-is.
    return getContentEncoding(requestHeader) != null && !requestBodyDecoded;
  }

  /**
   * @return the decoded body for the request or null if there is no body
   * @throws IOException if the body cannot be read or decoded
   */
  public final synchronized byte @Nullable [] getRequestDecodedBody() throws IOException {
    final byte[] b;
    // Encoded bodies are decoded with the header's encoding on every call, and nothing is cached.
    // If the body is not encoded, or is already decoded, the raw bytes are returned unchanged.
    if (isRequestEncoded()) {
      if ((b = getRawRequestBody()) != null) {
        return com.xk72.proxy.lib.ContentEncodingUtil.decode(b, getContentEncoding(requestHeader));
      } else {
        return null;
      }
    } else {
      return getRawRequestBody();
    }
  }

  public final long getRequestBodySize() {
    // Whenever a Content-Encoding header exists, the body is decoded just to count its length, and
    // a decode failure reports 0. Without the header, the stored requestSize is returned as-is.
    if (getContentEncoding(requestHeader) != null) {
      try {
        final byte[] b = getRequestDecodedBody();
        return b == null ? 0 : b.length;
      } catch (final IOException ioe) {
        return 0;
      }
    } else {
      return requestSize; // will be same size
    }
  }

  public final synchronized InputStream getRequestBodyStream() {
    // Same buffer-then-array order as getRawRequestBody. The array is wrapped in a new
    // ByteArrayInputStream on each call, so every caller reads from the start.
    if (requestBodyBuffer != null) {
      return requestBodyBuffer.getInputStream();
    } else if (requestBody != null) {
      return new ByteArrayInputStream(requestBody);
    } else {
      return null;
    }
  }

  /**
   * @return a stream to read the decoded (unzipped) body of the request or null if there is no body
   */
  public final synchronized InputStream getRequestBodyDecodedStream() {
    final String contentEncoding;
    // Applies the same test as isRequestEncoded, but decodes as a stream with decodeStream instead
    // of building a full decoded array.
    if ((contentEncoding = getContentEncoding(requestHeader)) != null && !requestBodyDecoded) {
      final InputStream bodyStream;
      if ((bodyStream = getRequestBodyStream()) != null) {
        return com.xk72.proxy.lib.ContentEncodingUtil.decodeStream(bodyStream, contentEncoding);
      } else {
        return null;
      }
    } else {
      return getRequestBodyStream();
    }
  }

  /**
   * Answers whether there is a body for the request
   */
  public final synchronized boolean hasRequestBody() {
    // With a buffer, its hasData answer decides. Without one, any non-null array counts as a body,
    // including an empty array of zero bytes.
    if (requestBodyBuffer != null) {
      return requestBodyBuffer.hasData();
    } else {
      return requestBody != null;
    }
  }

  /**
   * @return the raw body for the response or null if there is no body
   */
  public final synchronized byte @Nullable [] getResponseRawBody() {
    // Response counterpart of getRawRequestBody, using the same order: buffer first, then the
    // plain array.
    if (responseBodyBuffer != null) {
      return responseBodyBuffer.getBytes();
    } else {
      return responseBody;
    }
  }

  /**
   * @return the Content-Encoding in the response header, if present, otherwise null
   */
  public final String getResponseContentEncoding() {
    return getContentEncoding(responseHeader);
  }

  public final boolean isResponseEncoded() {
    // Response counterpart of isRequestEncoded, governed by responseBodyDecoded.
    return getContentEncoding(responseHeader) != null && !responseBodyDecoded;
  }

  /**
   * @return the decoded body for the response or null if there is no body
   * @throws IOException if the body cannot be read or decoded
   */
  public final synchronized byte @Nullable [] getResponseDecodedBody() throws IOException {
    // Decodes on every call using the response header's encoding. It returns the raw bytes when
    // the body is not encoded or was already decoded.
    if (isResponseEncoded()) {
      final byte[] b;
      if ((b = getResponseRawBody()) != null) {
        return com.xk72.proxy.lib.ContentEncodingUtil.decode(b, getContentEncoding(responseHeader));
      } else {
        return null;
      }
    } else {
      return getResponseRawBody();
    }
  }

  public final long getResponseBodySize() {
    // Reports the decoded length when a Content-Encoding header exists, or 0 if decoding fails.
    // Otherwise it returns responseSize.
    if (getContentEncoding(responseHeader) != null) {
      try {
        final byte[] b = getResponseDecodedBody();
        return b == null ? 0 : b.length;
      } catch (final IOException ioe) {
        return 0;
      }
    } else {
      return responseSize; // will be same size
    }
  }

  public final synchronized InputStream getResponseRawStream() {
    // Each call returns a fresh stream, from the buffer or from a new ByteArrayInputStream over
    // the array, or null when there is no body.
    if (responseBodyBuffer != null) {
      return responseBodyBuffer.getInputStream();
    } else if (responseBody != null) {
      return new ByteArrayInputStream(responseBody);
    } else {
      return null;
    }
  }

  /**
   * @return a stream to read the decoded (unzipped) body of the response or null if there is no body
   */
  public final synchronized InputStream getResponseDecodedStream() {
    final String contentEncoding;
    // Streams the decoded response body with decodeStream. It falls back to the raw stream when
    // there is no encoding header or the body is already decoded.
    if ((contentEncoding = getContentEncoding(responseHeader)) != null && !responseBodyDecoded) {
      final InputStream bodyStream;
      if ((bodyStream = getResponseRawStream()) != null) {
        return com.xk72.proxy.lib.ContentEncodingUtil.decodeStream(bodyStream, contentEncoding);
      } else {
        return null;
      }
    } else {
      return getResponseRawStream();
    }
  }

  /**
   * Answers whether there is a body for the response
   */
  public final boolean hasResponseBody() {
    if (responseBodyBuffer != null) {
      return responseBodyBuffer.hasData();
    } else {
      return responseBody != null;
    }
  }

  public final String getFileName() {
    // Takes the text after the last '/' of path out of file. This works because file begins with
    // path. Example: path "/dir/page.html" and file "/dir/page.html?q=1" give pos 4 and the result
    // "page.html?q=1".
    if (path != null && file != null) {
      final int pos = path.lastIndexOf('/');
      return file.substring(pos + 1);
    } else {
      return file;
    }
  }

  @Override
  public String toString() {
    final StringBuffer buffer = new StringBuffer();

    if (method != null) {
      buffer.append(method).append(" ");
    }

    buffer.append(getFullUrl());

    return buffer.toString();
  }

  public final String getFullUrl() {
    final StringBuffer buffer = new StringBuffer();

    if (protocol != null) {
      buffer.append(protocol).append("://");
    }

    buffer.append(host);

    if (port != -1) {
      buffer.append(":").append(port);
    }

    if (file != null) {
      buffer.append(file);
    }

    return buffer.toString();
  }

  public final URL toUrl() {
    // A null protocol or file is passed to UrlUtil.toUrl as an empty string, and port is passed
    // through unchanged, including -1.
    return UrlUtil.toUrl(protocol != null ? protocol : "", host, port, file != null ? file : "");
  }

  public final void setUrl(final URL url) {
    // URL.getPort gives -1 when the URL has no explicit port. actualPort is not touched here, so
    // it keeps whatever value it had before.
    protocol = url.getProtocol();
    host = url.getHost();
    port = url.getPort();
    setPathAndQuery(url.getFile());
  }

  @Override
  public final Location toLocation() {
    // Uses actualPort rather than port, so after parseRequestLine the location carries the
    // resolved port even when port is -1.
    return new Location(protocol, host, actualPort, path, query);
  }

  public final boolean isHttp() {
    // The comparison is exact and case-sensitive: only the lowercase "http" and "https" count.
    return protocol != null && (protocol.equals("http") || protocol.equals("https"));
  }

  /**
   * @return the HTTP response status as an integer, or 0 if there is no HTTP response header
   */
  public final int getResponseStatus2() {
    // The instanceof test alone rules out null. Non-HTTP header types also give 0.
    if (responseHeader != null && responseHeader instanceof HttpFields) {
      return ((HttpFields) responseHeader).getResponseStatus();
    } else {
      return 0;
    }
  }

  public final String getResponseProtocol() {
    // Gives null when the header is not HttpFields or when reading the protocol version throws
    // ProxyException.
    if (responseHeader != null && responseHeader instanceof HttpFields) {
      try {
        return ((HttpFields) responseHeader).getResponseProtocolVersion();
      } catch (final ProxyException pe) {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public @NonNull Object clone() {
    final CapturedTransaction transaction;
    try {
      // super.clone makes a shallow copy. copyState then gives the copy its own headers and
      // collections, and the parent link is cleared so the copy is not attached to this one's
      // parent.
      transaction = (CapturedTransaction) super.clone();
    } catch (final CloneNotSupportedException e) {
      throw new RuntimeException("Clone Not Supported");
    }
    transaction.copyState();
    transaction.setParent(null);
    return transaction;
  }

  @Override
  protected final void copyState() {
    // Runs on the clone, where the fields still point at the original's objects. Each shared
    // collection is copied while holding its own lock, so a thread changing the original during
    // the copy cannot corrupt it.
    super.copyState();
    if (requestHeader != null) {
      this.requestHeader = this.requestHeader.clone();
    }
    if (responseHeader != null) {
      this.responseHeader = this.responseHeader.clone();
    }
    final List<CapturedTransaction> referees;
    if ((referees = this.referees) != null) {
      synchronized (referees) {
        this.referees = new ArrayList<>(referees);
      }
    }
    final List<WebSocketMessage> webSocketMessages;
    if ((webSocketMessages = this.webSocketMessages) != null) {
      synchronized (webSocketMessages) {
        this.webSocketMessages = new LinkedList<>(webSocketMessages);
      }
    }
    final Map<String, String> connectionAttributes;
    if ((connectionAttributes = this.connectionAttributes) != null) {
      synchronized (connectionAttributes) {
        this.connectionAttributes = new LinkedHashMap<>(connectionAttributes);
      }
    }
    final Set<String> tags;
    if ((tags = this.tags) != null) {
      synchronized (tags) {
        this.tags = new LinkedHashSet<>(tags);
      }
    }
  }

  public final synchronized void setRequestBody(final byte[] requestBody) {
    // Bodies that BodyBuffer.isSmall rejects go into a new BodyBuffer and the array field is
    // cleared. Null or small bodies stay as an array, and any earlier buffer is dropped, which
    // keeps the at-most-one invariant.
    if (requestBody != null && !BodyBuffer.isSmall(requestBody)) {
      this.requestBody = null;
      requestBodyBuffer = new BodyBuffer(requestBody);
    } else {
      this.requestBody = requestBody;
      requestBodyBuffer = null;
    }
  }

  public final synchronized void setResponseBody(final byte[] responseBody) {
    // Same split as setRequestBody, applied to the response fields.
    if (responseBody != null && !BodyBuffer.isSmall(responseBody)) {
      this.responseBody = null;
      responseBodyBuffer = new BodyBuffer(responseBody);
    } else {
      this.responseBody = responseBody;
      responseBodyBuffer = null;
    }
  }

  public final void setPath(final String path) {
    this.path = path;
    rebuildFile();
  }

  /**
   * Keeps file equal to path plus "?" plus query. Example: path "/a" and query "x=1" give
   * "/a?x=1"; path null and query "x" give "?x"; both null give null.
   */
  private void rebuildFile() {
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

  public final void setPathAndQuery(final String file) {
    if (file != null) {
      // Splits at the first '?'. Example: "/a?x=1?y" gives path "/a" and query "x=1?y". Without a
      // '?', query becomes null, and a trailing '?' leaves query as "".
      final int qIndex = file.indexOf('?');
      if (qIndex != -1) {
        path = file.substring(0, qIndex);
        query = file.substring(qIndex + 1);
      } else {
        path = file;
        query = null;
      }
    } else {
      path = null;
      query = null;
    }
    rebuildFile();
  }

  public final void setQuery(final String query) {
    this.query = query;
    rebuildFile();
  }

  public final void parseRequestLine() throws ParseException {
    // The cast requires the request header to be an HttpFields. A null header throws when isEmpty
    // is called.
    final HttpFields requestHeader = (HttpFields) this.requestHeader;
    // An empty header clears every field that the request line sets, and sets both ports back to
    // -1.
    if (requestHeader.isEmpty()) {
      this.method = null;
      this.protocolVersion = null;
      this.protocol = null;
      this.host = null;
      this.port = -1;
      this.actualPort = -1;
      this.setPathAndQuery((String) null);
    } else {
      this.method = requestHeader.getRequestMethod();
      this.protocolVersion = requestHeader.getRequestProtocolVersion();
      final String requestString = requestHeader.getRequestString();
      // CONNECT carries an authority such as "example.com:443" instead of a URL. It is always
      // recorded as https with no path or query.
      if (this.method.equals("CONNECT")) {
        final int portIndex;
        // lastIndexOf takes the port after the final colon. A port that is not a number makes
        // Integer.parseInt throw NumberFormatException rather than ParseException.
        if ((portIndex = requestString.lastIndexOf(':')) != -1) {
          final String hostname = requestString.substring(0, portIndex);
          final int port = Integer.parseInt(requestString.substring(portIndex + 1));
          protocol = "https";
          host = hostname;
          this.port = this.actualPort = port;
          setPathAndQuery((String) null);

          try {
            // actualPort keeps the number, but port drops to -1 when it matches HttpUtils' default
            // for https, so getFullUrl shows no port in that case.
            if (HttpUtils.getDefaultPort(protocol) == port) {
              this.port = -1;
            }
          } catch (final HttpUtils.UnsupportedProtocolException uppe) {
            // won't get thrown
          }
        } else {
          throw new ParseException("CONNECT request didn't include a port: " + requestString);
        }
      } else {
        final URL url;
        if (requestString.startsWith("/")) {
          final String urlString = protocol + "://" + requestHeader.getHost() + requestString;
          try {
            url = UrlUtil.parseUrl(urlString);
          } catch (final MalformedURLException mue) {
            throw new ParseException("Malformed request URL \"" + urlString + "\"");
          }
        } else {
          // Any other target is taken as an absolute URL in its own right.
          try {
            url = UrlUtil.parseUrl(requestString);
          } catch (final MalformedURLException mue) {
            throw new ParseException("Malformed request URL \"" + requestString + "\"");
          }
        }

        protocol = url.getProtocol();
        host = url.getHost();
        port = url.getPort();
        if (port < 0) {
          actualPort = UrlUtil.getDefaultPort(url);
        } else {
          actualPort = port;
        }
        this.setPathAndQuery(url.getFile());
      }
    }
  }

  @Override
  public final long getRequestTotalSize() {
    // Adds up body bytes, header bytes and handshake bytes. The handshake is counted only here,
    // never in requestSize.
    return requestSize + requestHeaderSize + requestHandshakeSize;
  }

  @Override
  public final long getResponseTotalSize() {
    return responseSize + responseHeaderSize + responseHandshakeSize;
  }

  @Override
  public final long getTotalSize() {
    return getRequestTotalSize() + getResponseTotalSize();
  }

  @Override
  public final long getDuration() {
    // The work is handed to DurationCalculator, with 0 passed as the second argument.
    return DurationCalculator.calculate(this, Long.valueOf(0L));
  }

  @Override
  public final Date getStartTime() {
    return startTime;
  }

  public final Date getRequestBeginTime() {
    return requestBeginTime;
  }

  public final void setRequestBeginTime(final Date requestBeginTime) {
    this.requestBeginTime = requestBeginTime;
  }

  public static String getStatusLabel(final ProxyEventStatus status) {
    // Gives short labels. Unlike getStatusDescription, a status missing from the switch falls
    // through to "Unknown" instead of throwing, but a null status throws NullPointerException at
    // the switch.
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
    }
    return "Unknown";
  }

  @Deprecated
  public static ProxyEventStatus statusFromLabel(final String status) {
    // Maps description-style strings, written without the trailing ellipsis, back to a status.
    // Among the short labels from getStatusLabel, only "Complete", "Failed", "Blocked" and
    // "Unknown" are accepted, and any other string throws.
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
    }
    throw new IllegalArgumentException("Unrecognized status string: " + status);
  }

  public static String getStatusDescription(final ProxyEventStatus status) {
    // Gives longer texts that use the '…' character for states still in progress. Any status not
    // listed throws IllegalArgumentException.
    switch (status) {
      case BEFORE:
        return "Initialising\u2026";
      case RECEIVED_REQUEST_FIRST_LINE:
      case RECEIVED_REQUEST_URL:
        return "Receiving request header\u2026";
      case RECEIVED_REQUEST_HEADER:
        return "Sending request header\u2026";
      case RESOLVING:
        return "Resolving remote host\u2026";
      case CONNECTING:
        return "Connecting to remote host\u2026";
      case CONNECTED:
        return "Connected to remote host";
      case RECEIVING_REQUEST_BODY:
        return "Sending request body\u2026";
      case RECEIVED_REQUEST_BODY:
        return "Sent request. Waiting for response\u2026";
      case RECEIVED_RESPONSE_HEADER:
        return "Received response header. Waiting for response body\u2026";
      case RECEIVING_RESPONSE_BODY:
        return "Receiving response body\u2026";
      case RECEIVED_RESPONSE_BODY:
        return "Received response";
      case COMPLETE:
        return "Complete";
      case EXCEPTION:
        return "Failed";
      case BLOCKED:
        return "Blocked";
    }
    throw new IllegalArgumentException("Unsupported ProxyEventStatus: " + status);
  }

  public final List<CapturedTransaction> getReferees() {
    final List<CapturedTransaction> referees;
    // The list is copied inside its lock, so callers can iterate the result while other threads
    // add or remove referees.
    if ((referees = this.referees) != null) {
      synchronized (referees) {
        return new ArrayList<>(referees);
      }
    } else {
      return Collections.emptyList();
    }
  }

  public final void addReferee(final CapturedTransaction referee) {
    // Double-checked creation: the volatile field is read without locking, then checked again
    // under the object lock, so two threads cannot each install a separate list and lose an added
    // referee.
    List<CapturedTransaction> referees = this.referees;
    if (referees == null) {
      synchronized (this) {
        if ((referees = this.referees) == null) {
          referees = this.referees = new ArrayList<>();
        }
      }
    }
    synchronized (referees) {
      referees.add(referee);
    }
    // Fired after the list lock is released. Duplicates are allowed, so adding the same referee
    // twice stores it twice and fires twice.
    this.fireModelEvent(new ModelEvent(this, referee, true));
  }

  public final void removeReferee(final CapturedTransaction referee) {
    final List<CapturedTransaction> referees;
    final boolean removed;
    // ArrayList.remove drops only the first equal entry, so a referee added twice needs two
    // removals. An event is fired only when something was actually removed.
    if ((referees = this.referees) != null) {
      synchronized (referees) {
        removed = referees.remove(referee);
      }
    } else {
      removed = false;
    }
    if (removed) {
      this.fireModelEvent(new ModelEvent(this, referee, true));
    }
  }

  public final String getRequestBodyText() {
    byte[] b = null;
    try {
      // If decoding fails, the raw bytes are used, so the text may then be the encoded content.
      b = getRequestDecodedBody();
    } catch (final IOException ioe) {
      b = getRawRequestBody();
    }

    if (b == null) {
      return null;
    }

    final String charset;
    // The charset comes from the header through CharsetUtil. With no header at all, ISO-8859-1 is
    // used.
    if (requestHeader != null) {
      charset = com.xk72.proxy.lib.CharsetUtil.getCharset(requestHeader);
    } else {
      charset = "ISO-8859-1";
    }
    // Both a null charset and an unsupported name fall back to new String(b), which uses the
    // platform default charset.
    if (charset != null) {
      try {
        return new String(b, charset);
      } catch (final UnsupportedEncodingException uee) {
        return new String(b);
      }
    } else {
      return new String(b);
    }
  }

  public final String getResponseBodyText() {
    byte[] b = null;
    try {
      // Same decode-then-charset steps as getRequestBodyText, applied to the response.
      b = getResponseDecodedBody();
    } catch (final IOException ioe) {
      b = getResponseRawBody();
    }

    if (b == null) {
      return null;
    }

    final String charset;
    if (responseHeader != null) {
      charset = com.xk72.proxy.lib.CharsetUtil.getCharset(responseHeader);
    } else {
      charset = "ISO-8859-1";
    }
    if (charset != null) {
      try {
        return new String(b, charset);
      } catch (final UnsupportedEncodingException uee) {
        return new String(b);
      }
    } else {
      return new String(b);
    }
  }

  public final void addNote(final String note) {
    // The first note is stored as given. Later notes are joined with a newline and the whole
    // result trimmed; e.g. "a" then "b" gives "a\nb", and "a" then "" gives "a".
    if (notes == null) {
      notes = note;
    } else {
      notes = (notes + "\n" + note).trim();
    }
  }

  @Override
  public final Date getEffectiveStartTime() {
    // This returns startTime itself, null included, and does not fall back to any other timestamp.
    if (startTime != null) {
      return startTime;
    } else {
      return null;
    }
  }

  @Override
  public final Date getEffectiveEndTime() {
    // Falls back through progressively earlier timestamps: endTime, responseBeginTime,
    // requestCompleteTime, requestBeginTime, then startTime. This way a transaction still in
    // progress reports the latest point it has reached.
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

  public final void setAlpnProtocol(final String alpnProtocol) {
    this.alpnProtocol = alpnProtocol;
    // When the protocol is "h2", every Http2Capable ancestor up to the root is marked as HTTP/2.
    // Other values are only stored and never clear a flag that is already set.
    if ("h2".equals(alpnProtocol)) {
      // mark every ancestor that supports it as using HTTP/2
      ModelNode parent = this;
      while (parent != null) {
        if ((parent = parent.getParent()) instanceof Http2Capable) {
          ((Http2Capable) parent).setHttp2(true);
        }
      }
    }
  }

  /**
   * @return a copy of the connection attributes, or an empty map if none have been set
   */
  public final @NonNull Map<String, String> getConnectionAttributes() {
    final Map<String, String> attributes;
    // Copied under the map's own lock. With no map, an immutable empty map is returned.
    if ((attributes = connectionAttributes) != null) {
      synchronized (attributes) {
        return new LinkedHashMap<>(attributes);
      }
    } else {
      return Collections.emptyMap();
    }
  }

  /**
   * Bulk-sets all connection attributes, overwriting any existing values
   *
   * @param attributes
   */
  public final void setConnectionAttributes(final @Nullable Map<String, String> attributes) {
    // Null clears the attributes. Otherwise the caller's map is copied while holding its lock, so
    // later changes to that map do not reach this transaction.
    if (attributes == null) {
      connectionAttributes = null;
    } else {
      synchronized (attributes) {
        connectionAttributes = new LinkedHashMap<>(attributes);
      }
    }
  }

  public final @NonNull Set<String> getTags() {
    final Set<String> tags;
    // Returns an immutable empty set when no tags were set, and otherwise an ordered copy taken
    // under the set's lock.
    if ((tags = this.tags) == null) {
      return Collections.emptySet();
    } else {
      synchronized (tags) {
        return new LinkedHashSet<>(tags);
      }
    }
  }

  public final void setTags(final @Nullable Set<String> tags) {
    // The caller's set is copied rather than kept, so later edits to that set have no effect on
    // the stored tags.
    if (tags == null) {
      this.tags = null;
    } else {
      synchronized (tags) {
        this.tags = new LinkedHashSet<>(tags);
      }
    }
  }

  /**
   * Store a WebSocket message sent by the client.
   */
  public final synchronized void recordSentMessage(@NonNull final WebSocketMessage message) {
    // The message is stored, or dropped under the cap, before the counter is incremented. The
    // counter is incremented either way.
    storeWebSocketMessage(message);
    if (isControlMessage(message.getType())) {
      ++controlFramesSent;
    } else {
      ++messagesSent;
    }
  }

  /**
   * Store a WebSocket message received from the server.
   */
  public final synchronized void recordReceivedMessage(@NonNull final WebSocketMessage message) {
    storeWebSocketMessage(message);
    if (isControlMessage(message.getType())) {
      ++controlFramesReceived;
    } else {
      ++messagesReceived;
    }
  }

  private static boolean isControlMessage(final WebSocketMessage.Type type) {
    // The types listed here count as control frames, and every other type counts as a data
    // message.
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

  private void storeWebSocketMessage(@NonNull final WebSocketMessage message) {
    // A cap of 0 keeps nothing and fires no model event; it only records that messages were
    // dropped.
    if (maxWebSocketMessages == 0) {
      webSocketMessagesDropped = Boolean.TRUE;
    } else {
      List<WebSocketMessage> webSocketMessages = this.webSocketMessages;
      // The list is created lazily with the same double-checked pattern as addReferee, using a
      // LinkedList so removal from the front is cheap.
      if (webSocketMessages == null) {
        synchronized (this) {
          if ((webSocketMessages = this.webSocketMessages) == null) {
            webSocketMessages = this.webSocketMessages = new LinkedList<>();
          }
        }
      }

      synchronized (webSocketMessages) {
        webSocketMessages.add(message);
      }

      // Trims the oldest messages first. Example: with a cap of 3 and a fourth message added, the
      // first message is removed and webSocketMessagesDropped becomes TRUE.
      if (maxWebSocketMessages >= 0) {
        // drop items as necessary
        synchronized (webSocketMessages) {
          while (webSocketMessages.size() > maxWebSocketMessages) {
            webSocketMessages.remove(0);
            webSocketMessagesDropped = Boolean.TRUE;
          }
        }
      }

      // Fired for each stored message, after any trimming, whether or not a message was dropped.
      this.fireModelEvent(new ModelEvent(this));
    }
  }

  public final @NonNull List<WebSocketMessage> getWebSocketMessages() {
    final List<WebSocketMessage> webSocketMessages;
    // Returns an immutable empty list when nothing was stored, and otherwise an ArrayList copy
    // taken under the list's lock.
    if ((webSocketMessages = this.webSocketMessages) == null) {
      return Collections.emptyList();
    } else {
      synchronized (webSocketMessages) {
        return new ArrayList<>(webSocketMessages);
      }
    }
  }

  public final void setWebSocketMessages(final @Nullable List<WebSocketMessage> webSocketMessages) {
    // The incoming list is copied into a new LinkedList while holding its lock. The cap is not
    // applied here, so the copy may hold more messages than maxWebSocketMessages.
    if (webSocketMessages != null) {
      synchronized (webSocketMessages) {
        this.webSocketMessages = new LinkedList<>(webSocketMessages);
      }
    } else {
      this.webSocketMessages = null;
    }
  }

  public final void copyWebSocketMessagesInto(final @NonNull List<WebSocketMessage> webSocketMessages) {
    final List<WebSocketMessage> currentWebSocketMessages;
    // Appends to the caller's list while holding this transaction's list lock. Nothing is added
    // when no messages were ever stored.
    if ((currentWebSocketMessages = this.webSocketMessages) != null) {
      synchronized (currentWebSocketMessages) {
        webSocketMessages.addAll(currentWebSocketMessages);
      }
    }
  }

  final void loadFrom(final Transaction oldTransaction, final TransactionConverter converter) {
    // Copies every field from a Transaction of the older model. path, query and file are assigned
    // directly rather than through setPathAndQuery, so they are taken as given instead of being
    // rebuilt.
    method = oldTransaction.getMethod();
    protocolVersion = oldTransaction.getProtocolVersion();
    protocol = oldTransaction.getProtocol();
    host = oldTransaction.getHost();
    port = oldTransaction.getPort();
    actualPort = oldTransaction.getActualPort();
    path = oldTransaction.getPath();
    query = oldTransaction.getQuery();
    file = oldTransaction.getFile();
    remoteAddress = oldTransaction.getRemoteAddress();
    clientAddress = oldTransaction.getClientAddress();
    clientPort = oldTransaction.getClientPort();
    clientLocalPort = oldTransaction.getClientLocalPort();
    remoteLocalPort = oldTransaction.getRemoteLocalPort();
    startTime = oldTransaction.getStartTime();
    endTime = oldTransaction.getEndTime();
    requestBeginTime = oldTransaction.getRequestBeginTime();
    requestCompleteTime = oldTransaction.getRequestCompleteTime();
    responseBeginTime = oldTransaction.getResponseBeginTime();
    dnsDuration = oldTransaction.getDnsDuration();
    connectDuration = oldTransaction.getConnectDuration();
    sslDuration = oldTransaction.getSslDuration();
    requestHeader = oldTransaction.getRequestHeader();
    requestBody = oldTransaction.getRequestBody();
    requestSize = oldTransaction.getRequestSize();
    requestHeaderSize = oldTransaction.getRequestHeaderSize();
    requestHandshakeSize = oldTransaction.getRequestHandshakeSize();
    responseHeader = oldTransaction.getResponseHeader();
    responseBody = oldTransaction.getResponseBody();
    responseSize = oldTransaction.getResponseSize();
    responseHeaderSize = oldTransaction.getResponseHeaderSize();
    responseHandshakeSize = oldTransaction.getResponseHandshakeSize();
    // The exception is turned into text with ExceptionFormatter, because this model keeps the
    // error only as a string.
    error = oldTransaction.getException() != null ? ExceptionFormatter.format(oldTransaction.getException()) : null;
    status = oldTransaction.getStatus();
    // This replaces any existing referee list with a new one. Each old referee is passed through
    // the converter, and no model events are fired.
    referees = new ArrayList<>();
    for (final Transaction referee : oldTransaction.getReferees()) {
      referees.add(converter.convert(referee));
    }
    requestBodyDecoded = oldTransaction.isRequestBodyDecoded();
    responseBodyDecoded = oldTransaction.isResponseBodyDecoded();
    notes = oldTransaction.getNotes();
    keptAlive = oldTransaction.getKeptAlive();
    clientKeptAlive = oldTransaction.getClientKeptAlive();
    // Null Boolean values from the old model become false, because these fields are primitive
    // booleans.
    tunnel = oldTransaction.getTunnel() != null ? oldTransaction.getTunnel() : false;
    webSocket = oldTransaction.getWebSocket() != null ? oldTransaction.getWebSocket() : false;
    cipherSuite = oldTransaction.getCipherSuite();
    clientCipherSuite = oldTransaction.getClientCipherSuite();
    clientProposedCipherSuites = oldTransaction.getClientProposedCipherSuites();
    proposedCipherSuites = oldTransaction.getProposedCipherSuites();
    sslProtocol = oldTransaction.getSslProtocol();
    proposedSslProtocol = oldTransaction.getProposedSslProtocol();
    clientSslProtocol = oldTransaction.getClientSslProtocol();
    clientProposedSslProtocol = oldTransaction.getClientProposedSslProtocol();
    alpnProtocol = oldTransaction.getAlpnProtocol();
    clientProposedAlpnProtocols = oldTransaction.getClientProposedAlpnProtocols();
    proposedAlpnProtocols = oldTransaction.getProposedAlpnProtocols();
    serverCertificates = oldTransaction.getServerCertificates();
    clientCertificates = oldTransaction.getClientCertificates();
    sslSessionId = oldTransaction.getSslSessionID();
    clientSslSessionId = oldTransaction.getClientSslSessionID();
    proposedSslSessionId = oldTransaction.getProposedSslSessionID();
    clientProposedSslSessionId = oldTransaction.getClientProposedSslSessionID();
    clientProposedExtensions = oldTransaction.getClientProposedExtensions();
    clientExtensions = oldTransaction.getClientExtensions();
    proposedExtensions = oldTransaction.getProposedExtensions();
    serverExtensions = oldTransaction.getServerExtensions();
    sslAlert = oldTransaction.getSslAlert();
    // Both of these go through the setters so that the attributes and messages end up in fresh
    // collections owned by this object.
    setConnectionAttributes(oldTransaction.getConnectionAttributes());
    setWebSocketMessages(oldTransaction.getWebSocketMessages());
    messagesSent = oldTransaction.getMessagesSent();
    messagesReceived = oldTransaction.getMessagesReceived();
    controlFramesSent = oldTransaction.getControlFramesSent();
    controlFramesReceived = oldTransaction.getControlFramesReceived();
    webSocketMessagesDropped = oldTransaction.getWebSocketMessagesDropped();
    // The flows are final-initialised objects that are filled in place, so they are populated
    // rather than reassigned.
    requestFlow.populate(oldTransaction.getRequestFlow());
    responseFlow.populate(oldTransaction.getResponseFlow());
  }
}
