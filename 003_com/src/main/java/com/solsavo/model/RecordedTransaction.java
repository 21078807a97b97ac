/*
 * Models one recorded request and response passing through the proxy: URL parts, headers, bodies,
 * timings, byte counts, TLS handshake details, WebSocket traffic and the transactions it refers
 * to. Small bodies sit in a plain byte array and larger ones in a TransactionBody, and every body
 * getter checks the TransactionBody first. The decoding getters decide whether to decompress from
 * the Content-Encoding header and the per-side decoded flag. Path and query are kept with a
 * derived file string that each URL setter rebuilds. Shared collections live in volatile fields,
 * are created lazily under the object's lock, are guarded by their own monitor, and reach callers
 * only as copies; clone and unshare give a copy its own headers and collections.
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
import com.xk72.proxy.lib.CharsetUtils;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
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

import lombok.Getter;
import lombok.Setter;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A node in the model tree, through its AMFMessage parent, that also supplies dates to DatedItem
 * users. Cloning yields a detached copy whose headers and collections are separate from the
 * original's, while byte arrays, certificates and the other plain lists stay shared.
 */
public class RecordedTransaction extends AMFMessage implements DatedItem, Cloneable {
  @Getter @Setter private String method;
  @Getter @Setter private String protocolVersion;
  @Getter @Setter private String protocol;
  @Getter @Setter private String host;
  /**
   * -1 means the URL named no explicit port, so getUrlString leaves it out. actualPort keeps the
   * port really used; for example, parseRequestLine fills it from UrlUtil.getPortOf when the URL
   * has none.
   */
  @Getter @Setter private int port = -1;
  @Getter @Setter private int actualPort = -1;
  /**
   * path and query are the stored parts, and file is their combination as built by
   * rebuildFileName. Change them only through setPath, setQuery, setPathAndQuery or setUrl so that
   * file stays in step.
   */
  @Getter private transient String path;
  @Getter private transient String query;
  @Getter private String file;
  @Getter @Setter private InetAddress remoteAddress;
  @Getter @Setter private InetAddress clientAddress;
  @Getter @Setter private int clientPort;
  @Getter @Setter private int clientLocalPort;
  @Getter @Setter private int remoteLocalPort;
  @Getter @Setter private Date startTime;
  @Getter @Setter private Date endTime;
  @Getter @Setter private Date requestBeginTime;
  @Getter @Setter private Date requestCompleteTime;
  @Getter @Setter private Date responseBeginTime;
  @Getter @Setter private Long dnsDuration;
  @Getter @Setter private Long connectDuration;
  @Getter @Setter private Long sslDuration;
  @Getter @Setter private Fields requestHeader;
  /**
   * Inline storage for small request bodies. setRequestBody leaves at most one of this field and
   * requestBodyContent non-null, and readers prefer requestBodyContent whenever it is set.
   */
  private byte[] requestBody;
  @Getter @Setter private long requestSize;
  @Getter @Setter private int requestHeaderSize;
  @Getter @Setter private int requestHandshakeSize;
  @Getter @Setter private Fields responseHeader;
  private byte[] responseBody;
  @Getter @Setter private long responseSize;
  @Getter @Setter private int responseHeaderSize;
  @Getter @Setter private int responseHandshakeSize;
  @Getter @Setter private String errorMessage;
  @Getter @Setter private ProxyEventStatus status;
  /**
   * Created lazily by addReferee or replaced by populateFrom. Every read and write synchronizes on
   * the list itself, and getReferees hands out copies.
   */
  private volatile List<RecordedTransaction> referees;
  /**
   * When true, the stored body is already plain even though the header still names a
   * Content-Encoding, so the decoding getters return the raw bytes as they are.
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
   * These three collections are each replaced as a whole by their setters or by unshare. Reads
   * lock the current instance and copy it, so a caller never holds the live collection.
   */
  private volatile Map<String, String> connectionAttributes;
  private volatile Set<String> labels;
  private volatile List<WebSocketMessage> webSocketMessages;
  @Getter @Setter private int messagesSent;
  @Getter @Setter private int messagesReceived;
  @Getter @Setter private int controlFramesSent;
  @Getter @Setter private int controlFramesReceived;
  /**
   * Set to true once storeWebSocketMessage discards a message because of the maxWebSocketMessages
   * limit.
   */
  @Getter @Setter private Boolean webSocketMessagesDropped;
  @Getter @Setter @NonNull Flow requestFlow = new Flow();
  @Getter @Setter @NonNull Flow responseFlow = new Flow();

  /**
   * 0 keeps no messages and only sets webSocketMessagesDropped. A positive n keeps the newest n
   * messages.
   */
  private transient int maxWebSocketMessages = -1;  // -1 means unlimited
  /**
   * Holders for bodies too large for inline storage. Both are transient and are disposed in
   * removeAllChildren.
   */
  transient TransactionBody requestBodyContent;
  transient TransactionBody responseBodyContent;
  transient long marker;
  /**
   * The live proxy connection while capture is running. detachConnection and removeAllChildren
   * clear it, and being transient it is never serialized.
   */
  @Getter private transient Connection connection;

  public RecordedTransaction() {
    this(null);
  }

  public RecordedTransaction(Connection connection) {
    // Without a context instance, for example when no application context has been set up, the
    // limit falls back to -1, meaning unlimited storage.
    maxWebSocketMessages = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getConfiguration().getWebSocketConfiguration().getMaxMessages() : -1;
    this.connection = connection;
  }

  @Override
  public final void accept(ModelVisitor visitor) {
    visitor.visit(this);
  }

  public final void detachConnection() {
    this.connection = null;
  }

  @Override
  public final void removeAllChildren() {
    // Besides removing child nodes, this drops the connection reference and disposes both
    // large-body holders, freeing what they hold.
    super.removeAllChildren();
    this.connection = null;
    if (this.requestBodyContent != null) {
      this.requestBodyContent.dispose();
    }
    if (this.responseBodyContent != null) {
      this.responseBodyContent.dispose();
    }
  }

  /**
   * Returns null if there is no data
   */
  public final @Nullable Fields getHeaders(@NonNull TransactionSide side) {
    // Each side-based accessor in this group delegates to the matching request or response method;
    // a TransactionSide outside REQUEST and RESPONSE raises IllegalArgumentException.
    switch (side) {
      case REQUEST:
        return this.requestHeader;
      case RESPONSE:
        return this.responseHeader;
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * Returns null if there is no data
   */
  public final byte @Nullable [] getRawBody(@NonNull TransactionSide side) {
    switch (side) {
      case REQUEST:
        return getRequestBody();
      case RESPONSE:
        return getResponseRawBody();
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * Returns null if there is no data
   */
  public final byte @Nullable [] getDecodedBody(@NonNull TransactionSide side) throws ContentEncodingException {
    switch (side) {
      case REQUEST:
        return getDecodedRequestBody();
      case RESPONSE:
        return getDecodedResponseBody();
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * Returns null if there is no data
   */
  public final @Nullable InputStream getRawBodyStream(@NonNull TransactionSide side) {
    switch (side) {
      case REQUEST:
        return getRequestBodyStream();
      case RESPONSE:
        return getResponseBodyStream();
      default:
        throw new IllegalArgumentException("Unsupported side: " + side);
    }
  }

  /**
   * Returns null if there is no data
   */
  public final @Nullable InputStream getDecodedBodyStream(@NonNull TransactionSide side) {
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

  // Request

  public final byte @Nullable [] getRequestBody() {
    // A large body lives only in requestBodyContent, so that holder has to be checked before the
    // inline field.
    if (requestBodyContent != null) {
      return requestBodyContent.getBytes();
    } else {
      return requestBody;
    }
  }

  private static String getContentEncoding(Fields headerFields) {
    if (headerFields != null) {
      // Reads the Content-Encoding field and normalizes it. Callers read a null result as "not
      // encoded", and a missing header set also gives null.
      return CompressionUtils.normalizeEncoding(headerFields.getField("Content-Encoding"));
    } else {
      return null;
    }
  }

  public final String getRequestContentEncoding() {
    return getContentEncoding(requestHeader);
  }

  /**
   * Returns true if the request is encoded and has not been decoded.
   *
   * @see #getDecodedRequestBody
   */
  public final boolean isRequestEncoded() {
    // Example: with a "gzip" header and requestBodyDecoded false this returns true; once the flag
    // is set it returns false even though the header remains.
    return getContentEncoding(requestHeader) != null && !requestBodyDecoded;
  }

  /**
   * Decodes then returns the request body, or the raw body if the request is not encoded.
   *
   * @see #isRequestEncoded
   */
  public final synchronized byte @Nullable [] getDecodedRequestBody() throws ContentEncodingException {
    if (isRequestEncoded()) {
      final byte[] raw = getRequestBody();
      // The whole decompressed body is built in memory. A null raw body stays null instead of
      // being passed to decompress.
      return raw != null ? CompressionUtils.decompress(raw, getContentEncoding(requestHeader)) : null;
    } else {
      return getRequestBody();
    }
  }

  public final long getRequestBodyLength() throws ContentEncodingException {
    // With any Content-Encoding header the body is decoded only to measure it, so a 200-byte gzip
    // body that expands to 1000 bytes reports 1000. Without one, the recorded requestSize is
    // returned and the body is not touched.
    if (getContentEncoding(requestHeader) != null) {
      final byte[] body = getDecodedRequestBody();
      return body != null ? body.length : 0;
    } else {
      return requestSize;
    }
  }

  /**
   * Each call returns a fresh stream over the current storage, or null when neither form holds a
   * body.
   */
  public final synchronized InputStream getRequestBodyStream() {
    if (requestBodyContent != null) {
      return requestBodyContent.getInputStream();
    }
    if (requestBody != null) {
      return new ByteArrayInputStream(requestBody);
    }
    return null;
  }

  public final synchronized InputStream getDecodedRequestBodyStream() {
    final String encoding = getContentEncoding(requestHeader);
    // Makes the same decision as isRequestEncoded but wraps the stream in a decoding stream
    // instead of decompressing into an array, so no checked ContentEncodingException is thrown
    // here.
    if (encoding != null && !requestBodyDecoded) {
      final InputStream encoded = getRequestBodyStream();
      return encoded != null ? CompressionUtils.decodingStream(encoded, encoding) : null;
    } else {
      return getRequestBodyStream();
    }
  }

  /**
   * For inline storage, an empty array still counts as a body because only null means absent.
   */
  public final synchronized boolean hasRequestBody() {
    if (requestBodyContent != null) {
      return requestBodyContent.hasContent();
    } else {
      return requestBody != null;
    }
  }

  // Response

  public final synchronized byte @Nullable [] getResponseRawBody() {
    // Same precedence as the request side: the large-body holder first, then the inline array.
    if (responseBodyContent != null) {
      return responseBodyContent.getBytes();
    } else {
      return responseBody;
    }
  }

  public final String getResponseContentEncoding() {
    return getContentEncoding(responseHeader);
  }

  /**
   * Returns true if the response is encoded and has not been decoded.
   *
   * @see #getDecodedResponseBody
   */
  public final boolean isResponseEncoded() {
    // Example: "br" in the header with responseBodyDecoded false gives true, and setting the flag
    // makes the decoding getters return the stored bytes unchanged.
    return getContentEncoding(responseHeader) != null && !responseBodyDecoded;
  }

  /**
   * Decodes then returns the response body, or the raw body if the response is not encoded.
   *
   * @see #isResponseEncoded
   */
  public final synchronized byte @Nullable [] getDecodedResponseBody() throws ContentEncodingException {
    if (isResponseEncoded()) {
      final byte[] raw = getResponseRawBody();
      return raw != null ? CompressionUtils.decompress(raw, getContentEncoding(responseHeader)) : null;
    } else {
      return getResponseRawBody();
    }
  }

  public final long getResponseBodyLength() throws ContentEncodingException {
    // A header with any encoding makes this decode the whole response to count its bytes, which
    // may throw ContentEncodingException; otherwise the recorded responseSize is returned.
    if (getContentEncoding(responseHeader) != null) {
      final byte[] body = getDecodedResponseBody();
      return body != null ? body.length : 0;
    } else {
      return responseSize;
    }
  }

  public final synchronized InputStream getResponseBodyStream() {
    if (responseBodyContent != null) {
      return responseBodyContent.getInputStream();
    }
    if (responseBody != null) {
      return new ByteArrayInputStream(responseBody);
    }
    return null;
  }

  public final synchronized InputStream getDecodedResponseBodyStream() {
    final String encoding = getContentEncoding(responseHeader);
    // The header encoding is read once and passed to decodingStream, so the stream uses the same
    // normalized name that isResponseEncoded checks.
    if (encoding != null && !responseBodyDecoded) {
      final InputStream encoded = getResponseBodyStream();
      return encoded != null ? CompressionUtils.decodingStream(encoded, encoding) : null;
    } else {
      return getResponseBodyStream();
    }
  }

  public final boolean hasResponseBody() {
    // Returns false when neither storage holds data; a non-null inline array of length zero still
    // counts as a body.
    if (responseBodyContent != null) {
      return responseBodyContent.hasContent();
    } else {
      return responseBody != null;
    }
  }

  // Convenience methods

  public final String getFileName() {
    // file begins with path whenever path is set, so cutting at path's last '/' keeps the last
    // segment and its query. Example: path "/a/b.html" and query "x=1" give file "/a/b.html?x=1",
    // and n=2 yields "b.html?x=1".
    if (path != null && file != null) {
      int n = path.lastIndexOf('/');
      return file.substring(n + 1);
    } else {
      return file;
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (method != null) {
      sb.append(method);
      sb.append(" ");
    }
    sb.append(getUrlString());
    return sb.toString();
  }

  public final String getUrlString() {
    StringBuilder sb = new StringBuilder();
    if (protocol != null) {
      sb.append(protocol);
      sb.append("://");
    }
    sb.append(host);
    if (port != -1) {
      sb.append(":").append(port);
    }
    if (file != null) {
      sb.append(file);
    }
    return sb.toString();
  }

  public final URL getUrl() {
    // A missing protocol or file is passed as an empty string so that UrlUtil receives no nulls
    // for them.
    return UrlUtil.newUrl(
      protocol != null ? protocol : "",
      host,
      port,
      file != null ? file : ""
    );
  }

  public final void setUrl(URL url) {
    this.protocol = url.getProtocol();
    this.host = url.getHost();
    // URL.getPort returns -1 when the URL names no port, which matches this class's convention.
    // actualPort is not updated here.
    this.port = url.getPort();
    setPathAndQuery(url.getFile());
  }

  @Override
  public final Location toLocation() {
    // Uses actualPort and the separate path and query instead of port and file, so the location
    // always carries the port really used.
    return new Location(protocol, host, actualPort, path, query);
  }

  public final boolean isHttp() {
    return protocol != null && (protocol.equals("http") || protocol.equals("https"));
  }

  public final int getResponseStatus2() {
    // Returns 0 when there is no response header or it is not HTTP, for example before the
    // response arrives.
    if (responseHeader != null && responseHeader instanceof HttpFields) {
      return ((HttpFields) responseHeader).getResponseStatus();
    } else {
      return 0;
    }
  }

  public final String getResponseVersion() {
    if (this.responseHeader != null && this.responseHeader instanceof HttpFields) {
      try {
        // A ProxyException while reading the status line's version is treated the same as having
        // no version.
        return ((HttpFields) responseHeader).getResponseProtocolVersion();
      } catch (final ProxyException ignored) {
        return null;
      }
    } else {
      return null;
    }
  }

  @Override
  public @NonNull Object clone() {
    final RecordedTransaction transaction;
    try {
      transaction = (RecordedTransaction) super.clone();
    } catch (final CloneNotSupportedException cne) {
      throw new RuntimeException("Clone Not Supported");
    }
    transaction.unshare();
    transaction.setParent(null);
    return transaction;
  }

  /**
   * Make sure important fields are not shared with other objects.
   */
  @Override
  protected final void unshare() {
    super.unshare();

    if (this.requestHeader != null) {
      this.requestHeader = this.requestHeader.clone();
    }
    if (this.responseHeader != null) {
      this.responseHeader = this.responseHeader.clone();
    }

    // Each collection is copied while holding the original's own monitor, so a concurrent
    // addReferee or message store on the source cannot change it in the middle of the copy.
    final List<RecordedTransaction> r = this.referees;
    if (r != null) {
      synchronized (r) {
        this.referees = new ArrayList<>(r);
      }
    }

    final List<WebSocketMessage> ws = this.webSocketMessages;
    if (ws != null) {
      synchronized (ws) {
        this.webSocketMessages = new LinkedList<>(ws);
      }
    }

    final Map<String, String> a = this.connectionAttributes;
    if (a != null) {
      synchronized (a) {
        this.connectionAttributes = new LinkedHashMap<>(a);
      }
    }

    final Set<String> l = this.labels;
    if (l != null) {
      synchronized (l) {
        this.labels = new LinkedHashSet<>(l);
      }
    }
  }

  /**
   * Take note: does not clear decodedFlag.
   */
  public final synchronized void setRequestBody(byte[] newBody) {
    // A null body clears both forms. Bytes that TransactionBody.isSmall accepts go inline;
    // anything else goes into a new holder. A caller that stores already decoded bytes must also
    // set requestBodyDecoded, or the decoding getters will try to decompress them again using the
    // header's encoding.
    if (newBody == null || TransactionBody.isSmall(newBody)) {
      this.requestBody = newBody;
      this.requestBodyContent = null;
    } else {
      this.requestBody = null;
      this.requestBodyContent = new TransactionBody(newBody);
    }
  }

  public final synchronized void setResponseBody(byte[] newBody) {
    // Same storage rule as setRequestBody, and responseBodyDecoded likewise remains the caller's
    // responsibility.
    if (newBody == null || TransactionBody.isSmall(newBody)) {
      this.responseBody = newBody;
      this.responseBodyContent = null;
    } else {
      this.responseBody = null;
      this.responseBodyContent = new TransactionBody(newBody);
    }
  }

  public final void setPath(String path) {
    // The existing query is kept and file is rebuilt. For example, path "/b" with query "q=1"
    // gives file "/b?q=1".
    this.path = path;
    rebuildFileName();
  }

  private void rebuildFileName() {
    // Examples: "/a" with "b=1" gives "/a?b=1"; a null path with "b" gives "?b"; an empty query
    // gives "/a?"; both null give a null file.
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

  public final void setPathAndQuery(String pathAndQuery) {
    if (pathAndQuery != null) {
      // Splits at the first '?': "/p?a=1?b" gives path "/p" and query "a=1?b", while "/p" alone
      // sets query to null.
      int n = pathAndQuery.indexOf('?');
      if (n != -1) {
        this.path = pathAndQuery.substring(0, n);
        this.query = pathAndQuery.substring(n + 1);
      } else {
        this.path = pathAndQuery;
        this.query = null;
      }
    } else {
      this.path = null;
      this.query = null;
    }
    rebuildFileName();
  }

  public final void setQuery(String query) {
    this.query = query;
    rebuildFileName();
  }

  /**
   * Requires requestHeader to be HttpFields. For a request line that starts with '/', protocol
   * must already be set, because it is combined with the Host header to form the URL.
   */
  public final void parseRequestLine() throws Fields.ParseException {
    final HttpFields header = (HttpFields) this.requestHeader;
    // An empty header resets every URL field, including both ports, to its unset value.
    if (header.isEmpty()) {
      method = null;
      protocolVersion = null;
      protocol = null;
      host = null;
      port = -1;
      actualPort = -1;
      setPathAndQuery(null);
      return;
    }

    final String method = header.getRequestMethod();
    this.method = method;
    protocolVersion = header.getRequestProtocolVersion();

    final String requestString = header.getRequestString();
    if (method.equals("CONNECT")) {
      // Splits at the last ':', so "h:443" gives host "h" and port 443, and "[::1]:443" keeps
      // "[::1]" as the host. A non-numeric port makes parseInt throw NumberFormatException, not
      // ParseException.
      final int n = requestString.lastIndexOf(':');
      if (n != -1) {
        final String host = requestString.substring(0, n);
        final int port = Integer.parseInt(requestString.substring(n + 1));
        // A tunnel request is always recorded with protocol "https", whatever it carries.
        final String protocol = this.protocol = "https";
        this.host = host;
        this.port = port;
        this.actualPort = port;
        setPathAndQuery(null);
        try {
          // When the port equals the default that HttpUtils reports for https, port is reset to -1
          // so URLs omit it, while actualPort keeps the number. An unsupported protocol leaves the
          // port as parsed.
          if (HttpUtils.defaultPort(protocol) == port) {
            this.port = -1;
          }
        } catch (HttpUtils.UnsupportedProtocolException ignored) {
        }
        return;
      } else {
        throw new Fields.ParseException("CONNECT request didn't include a port: " + requestString);
      }
    }

    final URL url;
    if (requestString.startsWith("/")) {
      final String fullString = this.protocol + "://" + header.getHost() + requestString;
      try {
        url = UrlUtil.newUrl(fullString);
      } catch (MalformedURLException e) {
        throw new Fields.ParseException("Malformed request URL \"" + fullString + "\"");
      }
    } else {
      try {
        url = UrlUtil.newUrl(requestString);
      } catch (MalformedURLException e) {
        throw new Fields.ParseException("Malformed request URL \"" + requestString + "\"");
      }
    }

    this.protocol = url.getProtocol();
    this.host = url.getHost();
    // A negative port means the URL had none, so actualPort comes from UrlUtil.getPortOf while
    // port stays -1 for display.
    if ((this.port = url.getPort()) < 0) {
      this.actualPort = UrlUtil.getPortOf(url);
    } else {
      this.actualPort = url.getPort();
    }

    setPathAndQuery(url.getFile());
  }

  @Override
  public final long getTotalRequestBytes() {
    // Request total is the body size plus header bytes plus handshake bytes; the response total is
    // built the same way.
    return requestSize + requestHeaderSize + requestHandshakeSize;
  }

  @Override
  public final long getTotalResponseBytes() {
    return responseSize + responseHeaderSize + responseHandshakeSize;
  }

  @Override
  public final long getTotalBytes() {
    return getTotalRequestBytes() + getTotalResponseBytes();
  }

  @Override
  public final long getTotalCount() {
    return TransactionTotals.totalOf(this, 0L);
  }

  public static String getStatusLabel(ProxyEventStatus status) {
    // Maps states to short labels, and several states share one label (for example three request
    // stages all read "Sending"). States not listed give "Unknown", and a null status throws
    // NullPointerException from the switch.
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
  public static ProxyEventStatus statusFromLabel(String statusString) {
    // Accepts the longer descriptive strings, plus "Complete", "Failed", "Exception", "Blocked"
    // and "Unknown". "Unknown" and null give null, and any other text throws
    // IllegalArgumentException; for example the label "Connecting" from getStatusLabel is
    // rejected.
    if (statusString == null) {
      return null;
    }
    if (statusString.equals("Initialising")) {
      return ProxyEventStatus.BEFORE;
    }
    if (statusString.equals("Sending request header")) {
      return ProxyEventStatus.RECEIVED_REQUEST_HEADER;
    }
    if (statusString.equals("Resolving remote host")) {
      return ProxyEventStatus.RESOLVING;
    }
    if (statusString.equals("Connecting to remote host")) {
      return ProxyEventStatus.CONNECTING;
    }
    if (statusString.equals("Connected to remote host")) {
      return ProxyEventStatus.CONNECTED;
    }
    if (statusString.equals("Sending request body")) {
      return ProxyEventStatus.RECEIVING_REQUEST_BODY;
    }
    if (statusString.equals("Waiting for response")) {
      return ProxyEventStatus.RECEIVED_REQUEST_BODY;
    }
    if (statusString.equals("Waiting for response body")) {
      return ProxyEventStatus.RECEIVED_RESPONSE_HEADER;
    }
    if (statusString.equals("Receiving response body")) {
      return ProxyEventStatus.RECEIVING_RESPONSE_BODY;
    }
    if (statusString.equals("Received response body")) {
      return ProxyEventStatus.RECEIVED_RESPONSE_BODY;
    }
    if (statusString.equals("Complete")) {
      return ProxyEventStatus.COMPLETE;
    }
    if (statusString.equals("Failed") || statusString.equals("Exception")) {
      return ProxyEventStatus.EXCEPTION;
    }
    if (statusString.equals("Blocked")) {
      return ProxyEventStatus.BLOCKED;
    }
    if (statusString.equals("Unknown")) {
      return null;
    }
    throw new IllegalArgumentException("Unrecognized status string: " + statusString);
  }

  public static String getStatusMessage(ProxyEventStatus status) {
    // In-progress states end with a U+2026 ellipsis. Unlike getStatusLabel, a state not listed
    // here throws instead of giving a fallback text.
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
      default:
        throw new IllegalArgumentException("Unsupported ProxyEventStatus: " + status);
    }
  }

  // Referees

  public final List<RecordedTransaction> getReferees() {
    // Returns a copy taken under the list's lock, or an immutable empty list when there are no
    // referees, so callers can iterate without locking.
    final List<RecordedTransaction> list = referees;
    if (list != null) {
      synchronized (list) {
        return new ArrayList<>(list);
      }
    }
    return Collections.emptyList();
  }

  public final void addReferee(RecordedTransaction transaction) {
    List<RecordedTransaction> r = referees;
    // Double-checked creation: the volatile read skips locking once the list exists, and the
    // second check under this object's lock stops two threads from each installing a list.
    if (r == null) {
      synchronized (this) {
        r = referees;
        if (r == null) {
          r = referees = new ArrayList<>();
        }
      }
    }
    synchronized (r) {
      r.add(transaction);
    }
    // The change event fires after the list lock is released, so listeners that call getReferees
    // do not run while the list is locked.
    fireChanged(new ModelEvent(this, transaction, true));
  }

  public final void removeReferee(RecordedTransaction transaction) {
    final List<RecordedTransaction> r = this.referees;
    boolean removed = false;
    if (r != null) {
      synchronized (r) {
        removed = r.remove(transaction);
      }
    }
    // No event fires when the transaction was not in the list or the list was never created.
    if (removed) {
      fireChanged(new ModelEvent(this, transaction, true));
    }
  }

  // Convenience methods

  public final String getDecodedRequestBodyText() throws ContentEncodingException {
    return decodeText(getDecodedRequestBody(), requestHeader);
  }

  /**
   * Falls back to the raw bytes when decoding fails, so callers get text, possibly of still
   * compressed bytes, instead of an exception.
   */
  public final String getRequestBodyText() {
    byte[] body;
    try {
      body = getDecodedRequestBody();
    } catch (ContentEncodingException | UnsupportedContentEncodingException ce) {
      body = getRequestBody();
    }
    return decodeText(body, requestHeader);
  }

  public final String getDecodedResponseBodyText() throws ContentEncodingException {
    return decodeText(getDecodedResponseBody(), responseHeader);
  }

  public final String getResponseBodyText() {
    byte[] body;
    try {
      body = getDecodedResponseBody();
    } catch (ContentEncodingException | UnsupportedContentEncodingException ce) {
      body = getResponseRawBody();
    }
    return decodeText(body, responseHeader);
  }

  private static String decodeText(byte[] bodyData, Fields headerFields) {
    // A missing body gives null text, not an empty string.
    if (bodyData == null) {
      return null;
    }
    // With headers, the charset comes from CharsetUtils; without headers, ISO-8859-1 is used. A
    // null or unsupported charset name falls back to the platform default charset of new
    // String(byte[]).
    final String encoding = headerFields != null ? CharsetUtils.getCharset(headerFields) : "ISO-8859-1";
    if (encoding != null) {
      try {
        return new String(bodyData, encoding);
      } catch (UnsupportedEncodingException use) {
        return new String(bodyData);
      }
    } else {
      return new String(bodyData);
    }
  }

  public final void appendNotes(String newNotes) {
    // The first note is stored as given. Later notes are joined with a newline and the whole text
    // is trimmed, so appending "" to "a" leaves "a".
    if (this.notes == null) {
      this.notes = newNotes;
    } else {
      this.notes = (this.notes + "\n" + newNotes).trim();
    }
  }

  @Override
  public final Date getEarliestDate() {
    // The earliest date is the start time alone, and it may be null.
    if (this.startTime != null) {
      return this.startTime;
    }
    return null;
  }

  @Override
  public final Date getLatestDate() {
    // Falls back through the recorded phases from newest to oldest, so an unfinished transaction
    // still reports the latest moment it reached, down to startTime.
    if (this.endTime != null) {
      return this.endTime;
    }
    if (this.responseBeginTime != null) {
      return this.responseBeginTime;
    }
    if (this.requestCompleteTime != null) {
      return this.requestCompleteTime;
    }
    if (this.requestBeginTime != null) {
      return this.requestBeginTime;
    }
    return this.startTime;
  }

  public final void setAlpnProtocol(String protocol) {
    this.alpnProtocol = protocol;
    if ("h2".equals(protocol)) {
      // Negotiating "h2" walks every ancestor and marks each HostNode among them as secure. Any
      // other protocol value only stores the name.
      for (AMFMessage parent = this; parent != null; parent = parent.getParent()) {
        if (parent instanceof HostNode) {
          ((HostNode) parent).setSecure(true);
        }
      }
    }
  }

  // Connection attributes

  public final @NonNull Map<String, String> getConnectionAttributes() {
    // Returns a copy made under the map's own lock, or an immutable empty map when no attributes
    // are set.
    final Map<String, String> attribs = this.connectionAttributes;
    if (attribs != null) {
      synchronized (attribs) {
        return new LinkedHashMap<>(attribs);
      }
    }
    return Collections.emptyMap();
  }

  public final void setConnectionAttributes(@Nullable Map<String, String> newAttributes) {
    if (newAttributes != null) {
      // The caller's map is locked while copying, so a caller that guards its map with its own
      // monitor gets a consistent copy; null clears the attributes.
      synchronized (newAttributes) {
        this.connectionAttributes = new LinkedHashMap<>(newAttributes);
      }
    } else {
      this.connectionAttributes = null;
    }
  }

  // Labels

  public final @NonNull Set<String> getLabels() {
    final Set<String> l = this.labels;
    if (l == null) {
      return Collections.emptySet();
    }
    synchronized (l) {
      return new LinkedHashSet<>(l);
    }
  }

  public final void setLabels(@Nullable Set<String> newLabels) {
    if (newLabels != null) {
      // Copies the given set in its iteration order into a LinkedHashSet; null clears the labels.
      synchronized (newLabels) {
        this.labels = new LinkedHashSet<>(newLabels);
      }
    } else {
      this.labels = null;
    }
  }

  // WebSockets

  public final synchronized void recordSentWebSocketMessage(@NonNull WebSocketMessage message) {
    // The message is stored first, then counted. Counters keep growing even when the limit drops
    // or refuses messages, so they can exceed the stored list's size.
    storeWebSocketMessage(message);
    if (isControlFrame(message.getType())) {
      this.controlFramesSent++;
    } else {
      this.messagesSent++;
    }
  }

  public final synchronized void recordReceivedWebSocketMessage(@NonNull WebSocketMessage message) {
    storeWebSocketMessage(message);
    if (isControlFrame(message.getType())) {
      this.controlFramesReceived++;
    } else {
      this.messagesReceived++;
    }
  }

  private static boolean isControlFrame(WebSocketMessage.Type type) {
    // CLOSE, PING, PONG and UNKNOWN_CONTROL are counted as control frames; every other type counts
    // as a message.
    switch (type) {
      case CLOSE:
      case PING:
      case PONG:
      case UNKNOWN_CONTROL:
        return true;
      default:
        break;
    }
    return false;
  }

  private void storeWebSocketMessage(@NonNull WebSocketMessage message) {
    // With a limit of 0 nothing is kept and no change event fires, only the dropped flag is set.
    if (this.maxWebSocketMessages == 0) {
      this.webSocketMessagesDropped = true;
      return;
    }
    List<WebSocketMessage> ws = this.webSocketMessages;
    if (ws == null) {
      // Same double-checked lazy creation as addReferee. The record methods already hold this
      // lock, and Java monitors are reentrant, so this does not deadlock.
      synchronized (this) {
        ws = this.webSocketMessages;
        if (ws == null) {
          ws = this.webSocketMessages = new LinkedList<>();
        }
      }
    }
    synchronized (ws) {
      ws.add(message);
      if (this.maxWebSocketMessages >= 0) {
        // Drops the oldest entries from the head. Example: with a limit of 3, storing a fourth
        // message removes the first and sets webSocketMessagesDropped. A limit of -1 skips
        // trimming.
        while (ws.size() > this.maxWebSocketMessages) {
          ws.remove(0);
          this.webSocketMessagesDropped = true;
        }
      }
    }
    // The change event is sent after the list lock is released.
    fireChanged(new ModelEvent(this));
  }

  public final @NonNull List<WebSocketMessage> getWebSocketMessages() {
    final List<WebSocketMessage> list = this.webSocketMessages;
    if (list == null) {
      return Collections.emptyList();
    }
    synchronized (list) {
      // Returns an ArrayList snapshot even though the stored list is a LinkedList; changing it
      // does not affect the stored messages.
      return new ArrayList<>(list);
    }
  }

  public final void setWebSocketMessages(@Nullable List<WebSocketMessage> newWebSocketMessages) {
    if (newWebSocketMessages != null) {
      synchronized (newWebSocketMessages) {
        // The list is copied as given, and the maxWebSocketMessages limit is not applied here.
        this.webSocketMessages = new LinkedList<>(newWebSocketMessages);
      }
    } else {
      this.webSocketMessages = null;
    }
  }

  /**
   * Appends all of this transaction's WebSocket messages to the specified list.
   */
  public final void addWebSocketMessagesTo(@NonNull List<WebSocketMessage> messages) {
    // Messages are appended in stored order while holding the list's lock; nothing is added when
    // no messages exist.
    final List<WebSocketMessage> ws = this.webSocketMessages;
    if (ws != null) {
      synchronized (ws) {
        messages.addAll(ws);
      }
    }
  }

  // Import

  final void populateFrom(Transaction transaction, SessionConverter converter) {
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
    this.requestBody = transaction.getRequestBody();
    this.requestSize = transaction.getRequestSize();
    this.requestHeaderSize = transaction.getRequestHeaderSize();
    this.requestHandshakeSize = transaction.getRequestHandshakeSize();
    this.responseHeader = transaction.getResponseHeader();
    this.responseBody = transaction.getResponseBody();
    this.responseSize = transaction.getResponseSize();
    this.responseHeaderSize = transaction.getResponseHeaderSize();
    this.responseHandshakeSize = transaction.getResponseHandshakeSize();
    // An exception is stored only as text from ExceptionFormatter, so the original exception
    // object is not kept.
    this.errorMessage = transaction.getException() != null ? ExceptionFormatter.describeException(transaction.getException()) : null;
    this.status = transaction.getStatus();
    // Replaces any existing referee list with a fresh one, filled without firing change events.
    this.referees = new ArrayList<>();
    for (Transaction ref : transaction.getReferees()) {
      referees.add(converter.convertTransaction(ref));
    }
    this.requestBodyDecoded = transaction.isRequestBodyDecoded();
    this.responseBodyDecoded = transaction.isResponseBodyDecoded();
    this.notes = transaction.getNotes();
    this.keptAlive = transaction.getKeptAlive();
    this.clientKeptAlive = transaction.getClientKeptAlive();
    this.tunnel = transaction.getTunnel() != null ? transaction.getTunnel() : false;
    this.webSocket = transaction.getWebSocket() != null ? transaction.getWebSocket() : false;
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
    this.setConnectionAttributes(transaction.getConnectionAttributes());
    this.setWebSocketMessages(transaction.getWebSocketMessages());
    this.messagesSent = transaction.getMessagesSent();
    this.messagesReceived = transaction.getMessagesReceived();
    this.controlFramesSent = transaction.getControlFramesSent();
    this.controlFramesReceived = transaction.getControlFramesReceived();
    this.webSocketMessagesDropped = transaction.getWebSocketMessagesDropped();
    // The existing Flow objects are filled in place rather than replaced, so any references
    // already held to them stay valid.
    this.requestFlow.populate(transaction.getRequestFlow());
    this.responseFlow.populate(transaction.getResponseFlow());
  }
}
