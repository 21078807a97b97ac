/*
 * Records one transaction passing through the proxy: its timings, sizes, headers, client and
 * server socket addresses, request line parts and TLS handshake details. The event's source is the
 * ProxyEventSource passed to the constructor. Before other work, one of the init methods binds it
 * to a Connection and copies the client socket endpoints. Path, query and file are stored
 * separately, but the setters rebuild file from the other two so all three stay consistent.
 * Free-form attributes, connection attributes and tags live in maps and sets that are locked while
 * they are read or written.
 */
package com.xk72.proxy;

import com.xk72.common.net.Location;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.SSLExtension;

import java.net.InetAddress;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;

public class ProxyEvent extends EventObject implements Cloneable {

	private static final long serialVersionUID = -7771798088374968838L;

	@Getter
	@Setter
	private Date startTime;
	@Getter
	@Setter
	private Date endTime;
	@Getter
	@Setter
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
	private Long clientSslDuration;
	@Getter
	@Setter
	private boolean keptAlive;
	@Getter
	@Setter
	private boolean clientKeptAlive;

	@Getter
	@Setter
	private Fields requestHeader;

	@Getter
	@Setter
	private long requestSize;
	@Getter
	@Setter
	private int requestHeaderSize;
	@Getter
	@Setter
	private int requestHandshakeSize;

	@Getter
	@Setter
	private Fields responseHeader;
	@Getter
	@Setter
	private int responseHeaderSize;
	@Getter
	@Setter
	private int responseHandshakeSize;
	@Getter
	@Setter
	private long responseSize;

	@Getter
	@Setter
	private String host;
	@Getter
	@Setter
	private String originalHost;
	@Getter
	@Setter
	private int port;
	/**
	 * Path, file and query have no generated setters; the custom setters below recompute file so
	 * it always equals path, then '?', then query.
	 */
	@Getter
	private String path;
	@Getter
	private String file;
	@Getter
	private String query;

	@Getter
	@Setter
	private String method;
	@Getter
	@Setter
	private String protocol;

	@Getter
	@Setter
	private boolean mapped;

	@Getter
	@Setter
	private Exception exception;

	// Address of the client socket connected to the proxy
	@Getter
	@Setter
	private InetAddress clientAddress;
	@Getter
	@Setter
	private InetAddress clientLocalAddress;
	@Getter
	@Setter
	private int clientPort;
	@Getter
	@Setter
	private int clientLocalPort;

	// Ports of the socket connected to the remote server
	@Getter
	@Setter
	private int remotePort;
	@Getter
	@Setter
	private int remoteLocalPort;

	@Getter
	@Setter
	private String protocolVersion;

	/**
	 * Address of the remote server
	 */
	@Getter
	@Setter
	private InetAddress remoteAddress;

	@Getter
	@Setter
	private String externalProxyProtocol;

	@Getter
	@Setter
	private InetAddress proxyAddress;
	@Getter
	@Setter
	private int proxyPort;

	/**
	 * The default port for this transaction's protocol, or -1 if it is unknown.
	 */
	@Getter
	@Setter
	private int defaultPort = -1;

	@Getter
	@Setter
	private byte[] receivingBuffer;
	@Getter
	@Setter
	private int receivingBufferLength;

	/**
	 * Allows arbitrary information to be attached to the transaction
	 */
	private final Map<Object, Object> attributes = new HashMap<Object, Object>();

	@Getter
	@Setter
	private ProxyEventStatus status;

	@Getter
	@Setter
	private boolean requestBodyDecoded;
	@Getter
	@Setter
	private boolean responseBodyDecoded;
	/**
	 * These three flags can only be switched on, through the no-argument setters near the end;
	 * nothing shown clears them.
	 */
	@Getter
	private boolean wantResponseBodyDecoded;
	@Getter
	private boolean bufferResponseBody;
	@Getter
	private boolean bufferRequestBody;
	@Getter
	@Setter
	private boolean tunnel;
	@Getter
	@Setter
	private boolean webSocket;

	@Getter
	@Setter
	private String cipherSuite;
	@Getter
	@Setter
	private String clientCipherSuite;
	@Getter
	@Setter
	private String sslProtocol;
	@Getter
	@Setter
	private String proposedSslProtocol;
	@Getter
	@Setter
	private String clientSslProtocol;
	@Getter
	@Setter
	private String clientProposedSslProtocol;
	@Getter
	@Setter
	private byte[] sslSessionID;
	@Getter
	@Setter
	private byte[] clientSslSessionID;
	@Getter
	@Setter
	private byte[] proposedSslSessionID;
	@Getter
	@Setter
	private byte[] clientProposedSslSessionID;
	@Getter
	@Setter
	private String alpnProtocol;
	@Getter
	@Setter
	private List<String> proposedCipherSuites;
	@Getter
	@Setter
	private List<String> clientProposedCipherSuites;
	@Getter
	@Setter
	private List<String> proposedAlpnProtocols;
	@Getter
	@Setter
	private List<String> clientProposedAlpnProtocols;
	@Getter
	@Setter
	private List<Certificate> clientCertificates;
	@Getter
	@Setter
	private List<Certificate> serverCertificates;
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
	 * Null until the first setConnectionAttribute call; a LinkedHashMap keeps the keys in
	 * insertion order.
	 */
	@Getter
	private Map<String, String> connectionAttributes;

	/**
	 * Null until the first addTag call.
	 */
	@Getter
	private Set<String> tags;

	public static final String NOTES_ATTRIBUTE = "com.solsavo.NOTES";

	@Getter
	private Connection connection;

	public ProxyEvent(final ProxyEventSource source) {
		super(source);
	}

	/**
	 * The context's remote endpoint is the client socket, so it becomes clientAddress and
	 * clientPort, and its local endpoint becomes the proxy-side pair. The "Client Connection"
	 * value uses the connection's identity hash, so transactions that share one connection carry
	 * the same label.
	 */
	public void initWithClientConnection(final Connection connection, final ConnectionContext connectionContext) {
		this.connection = connection;
		setClientAddress(connectionContext.getRemoteAddress());
		setClientPort(connectionContext.getRemotePort());
		setClientLocalAddress(connectionContext.getLocalAddress());
		setClientLocalPort(connectionContext.getLocalPort());
		setConnectionAttribute("Client Connection", "#" + System.identityHashCode(this.connection));
	}

	/**
	 * Reuses the client endpoints and default port of an earlier transaction instead of a
	 * ConnectionContext; host, path and SSL details are not copied.
	 */
	public void initWithTransaction(final Connection connection, final ProxyEvent xaction) {
		this.connection = connection;
		setClientAddress(xaction.getClientAddress());
		setClientPort(xaction.getClientPort());
		setClientLocalAddress(xaction.getClientLocalAddress());
		setClientLocalPort(xaction.getClientLocalPort());
		setDefaultPort(xaction.getDefaultPort());
		setConnectionAttribute("Client Connection", "#" + System.identityHashCode(this.connection));
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		if (method != null) {
			sb.append(method).append(" ");
		}
		if (protocol != null) {
			sb.append(protocol).append("://");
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

	/**
	 * A null file becomes an empty string, so the URL then has only protocol, host and port.
	 */
	public URL toURL() {
		return UrlUtil.makeURL(protocol, host, port, file != null ? file : "");
	}

	/**
	 * Unlike toURL, this passes path and query separately and uses the default port when no
	 * explicit port is set.
	 */
	public Location toLocation() {
		return new Location(protocol, host, getPortOrDefault(), path, query);
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the attributes map, lists, tags,
	 * arrays and headers with the original; changing one of them changes both.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (final CloneNotSupportedException cnse) {
			throw new RuntimeException("ProxyTransactionEvent could not clone itself: " + cnse);
		}
	}

	/**
	 * With port -1 and defaultPort 443 this returns 443; if both are unset it returns -1.
	 */
	public int getPortOrDefault() {
		final int port = getPort();

		if (port != -1) {
			return port;
		} else {
			return getDefaultPort();
		}
	}

	/**
	 * Keeps the first end time recorded, so later calls cannot move it.
	 */
	public void setTransactionEndIfUnset(final Date endTime) {
		if (this.endTime == null) {
			this.endTime = endTime;
		}
	}

	public void setPath(final String path) {
		this.path = path;

		updateFile();
	}

	/**
	 * Path "/a" with query "x=1" gives "/a?x=1"; a null path with query "x" gives "?x"; both null
	 * give null. An empty query still adds the '?', so "/a" with "" gives "/a?".
	 */
	private void updateFile() {
		if (path != null) {
			if (query != null) {
				file = path + '?' + query;
			} else {
				file = path;
			}
		} else {
			if (query != null) {
				file = '?' + query;
			} else {
				file = null;
			}
		}
	}

	/**
	 * Splits on the first '?' only, so "/a?b?c" gives path "/a" and query "b?c", and updateFile
	 * then rebuilds the same string.
	 */
	public void setFile(final String file) {
		if (file != null) {
			final int queryIndex = file.indexOf('?');
			if (queryIndex != -1) {
				path = file.substring(0, queryIndex);
				query = file.substring(queryIndex + 1);
			} else {
				path = file;
				query = null;
			}
		} else {
			path = null;
			query = null;
		}

		updateFile();
	}

	public void setQuery(final String query) {
		this.query = query;

		updateFile();
	}

	/**
	 * Reads, writes and removals all lock the attributes map, which lets addToListAttribute
	 * combine several of them into one atomic step.
	 */
	public Object getAttribute(final Object key) {
		synchronized (attributes) {
			return attributes.get(key);
		}
	}

	public void setAttribute(final Object key, final Object attribute) {
		synchronized (attributes) {
			attributes.put(key, attribute);
		}
	}

	public void removeAttribute(final Object key) {
		synchronized (attributes) {
			attributes.remove(key);
		}
	}

	/**
	 * Returns the stored List itself, so changes to it affect the attribute; a single value is
	 * wrapped in an immutable singleton list, and a missing key gives null.
	 */
	public List<?> getListAttribute(final Object key) {
		final Object attr = getAttribute(key);

		if (attr != null) {
			if (attr instanceof List) {
				return (List<?>) attr;
			} else {
				return Collections.singletonList(attr);
			}
		} else {
			return null;
		}
	}

	/**
	 * The first value is stored as it is; the second turns it into an ArrayList holding both, and
	 * later values are appended. Nested calls lock the same map again, which Java's reentrant
	 * locks permit.
	 */
	public void addToListAttribute(final Object key, final Object attribute) {
		synchronized (attributes) {
			final Object attr = getAttribute(key);

			if (attr != null) {
				if (attr instanceof List) {
					((List<Object>) attr).add(attribute);
				} else {
					final List<Object> newList = new ArrayList<>();
					newList.add(attr);
					newList.add(attribute);
					setAttribute(key, newList);
				}
			} else {
				setAttribute(key, attribute);
			}
		}
	}

	public void setWantResponseBodyDecoded() {
		wantResponseBodyDecoded = true;
	}

	public void setBufferResponseBody() {
		bufferResponseBody = true;
	}

	public void setBufferRequestBody() {
		bufferRequestBody = true;
	}

	/**
	 * The map is created while holding a lock on this event, then the put locks the map itself.
	 * Writing the same key again replaces the value but keeps its original position.
	 */
	public void setConnectionAttribute(final String key, final String value) {
		synchronized (this) {
			if (connectionAttributes == null) {
				connectionAttributes = new LinkedHashMap<>();
			}
		}
		synchronized (connectionAttributes) {
			connectionAttributes.put(key, value);
		}
	}

	/**
	 * A LinkedHashSet ignores a duplicate tag and keeps tags in the order first added.
	 */
	public void addTag(final String tag) {
		if (tags == null) {
			tags = new LinkedHashSet<>();
		}
		synchronized (tags) {
			tags.add(tag);
		}
	}

	/**
	 * Copies references, so lists, certificates and session ID arrays become shared with e.
	 * Durations, handshake sizes and the kept-alive flags are not copied.
	 */
	public void setSslInfo(final ProxyEvent e) {
		setCipherSuite(e.getCipherSuite());
		setClientProposedCipherSuites(e.getClientProposedCipherSuites());
		setClientCipherSuite(e.getClientCipherSuite());
		setProposedCipherSuites(e.getProposedCipherSuites());
		setSslSessionID(e.getSslSessionID());
		setClientSslSessionID(e.getClientSslSessionID());

		setProposedSslSessionID(e.getProposedSslSessionID());
		setClientProposedSslSessionID(e.getClientProposedSslSessionID());

		setSslProtocol(e.getSslProtocol());
		setProposedSslProtocol(e.getProposedSslProtocol());
		setClientSslProtocol(e.getClientSslProtocol());
		setClientProposedSslProtocol(e.getClientProposedSslProtocol());

		setAlpnProtocol(e.getAlpnProtocol());
		setClientProposedAlpnProtocols(e.getClientProposedAlpnProtocols());
		setProposedAlpnProtocols(e.getProposedAlpnProtocols());

		setServerCertificates(e.getServerCertificates());
		setClientCertificates(e.getClientCertificates());

		setClientProposedExtensions(e.getClientProposedExtensions());
		setClientExtensions(e.getClientExtensions());
		setProposedExtensions(e.getProposedExtensions());
		setServerExtensions(e.getServerExtensions());

		setSslAlert(e.getSslAlert());
	}

}
