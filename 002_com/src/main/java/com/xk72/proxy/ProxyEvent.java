/*
 * Holds everything recorded about one proxied transaction: timings, request and response headers
 * and sizes, client, remote and proxy endpoints, SSL handshake details, free-form attributes,
 * connection attributes and tags. The event is bound to a connection and its client endpoint by
 * initWithClientConnection, or by initWithTransaction when it copies them from an earlier event.
 * Path, file and query are changed only through their setters, which keep them consistent through
 * rebuildFile. A port of -1 means no explicit port, and getPortOrDefault and toLocation then fall
 * back to defaultPort. Attributes, connection attributes and tags are guarded by locking their own
 * collections, and clone copies those collections while sharing every other field.
 */
package com.xk72.proxy;

import com.xk72.common.net.Location;
import com.xk72.proxy.http.Protocol;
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

/**
 * Event describing a single proxied transaction: its timing, request and response headers and sizes,
 * client and remote endpoints, SSL details, free-form attributes and tags.
 */
public class ProxyEvent extends EventObject implements Cloneable {

	private static final long serialVersionUID = -7771798088374968838L;

	
	@Getter @Setter private Date startTime;
	@Getter @Setter private Date endTime;
	@Getter @Setter private Date requestBeginTime;
	@Getter @Setter private Date requestCompleteTime;
	@Getter @Setter private Date responseBeginTime;
	
	@Getter @Setter private Long dnsDuration;
	@Getter @Setter private Long connectDuration;
	@Getter @Setter private Long sslDuration;
	@Getter @Setter private Long clientSslDuration;

	@Getter @Setter private boolean keptAlive;
	@Getter @Setter private boolean clientKeptAlive;
	
	@Getter @Setter private Fields requestHeader;
	@Getter @Setter private long requestSize;
	@Getter @Setter private int requestHeaderSize;
	@Getter @Setter private int requestHandshakeSize;
	
	@Getter @Setter private Fields responseHeader;
	@Getter @Setter private int responseHeaderSize;
	@Getter @Setter private int responseHandshakeSize;
	@Getter @Setter private long responseSize;
	
	@Getter @Setter private String host;
	@Getter @Setter private String originalHost;
	/**
	 * -1 means no explicit port: toString leaves out the ":port" part, and getPortOrDefault
	 * returns defaultPort instead.
	 */
	@Getter @Setter private int port = -1;
	/**
	 * These three fields have no setters of their own. setPath, setFile and setQuery each keep
	 * them in step, and file is always rebuilt from path and query.
	 */
	@Getter private String path;  // URL: /path
	@Getter private String file;  // URL: /path?query
	@Getter private String query; // URL: ...?query
	
	@Getter @Setter private String method;
	@Getter @Setter private String protocol;
	@Getter @Setter private boolean mapped;
	@Getter @Setter private Exception exception;
	@Getter @Setter private InetAddress clientAddress;
	@Getter @Setter private InetAddress clientLocalAddress;
	@Getter @Setter private int clientPort;
	@Getter @Setter private int clientLocalPort;
	@Getter @Setter private int remotePort;
	@Getter @Setter private int remoteLocalPort;
	
	@Getter @Setter private String protocolVersion;
	@Getter @Setter private InetAddress remoteAddress;
	
	@Getter @Setter private String externalProxyProtocol;
	@Getter @Setter private InetAddress proxyAddress;
	@Getter @Setter private int proxyPort;
	/**
	 * Stays -1 until applyProtocol or initWithTransaction sets it.
	 */
	@Getter @Setter private int defaultPort = -1;
	
	/**
	 * Contains the content of a request or response.
	 * 
	 * @see #getReceivingBufferLength
	 */
	@Getter @Setter private byte[] receivingBuffer;
	/**
	 * @see #receivingBuffer
	 */
	@Getter @Setter private int receivingBufferLength;
	
	/**
	 * Every access locks this map. A value may turn into a List through addToListAttribute.
	 */
	private Map<Object, Object> attributes = new HashMap<>();

	@Getter @Setter private ProxyEventStatus status;
	
	@Getter @Setter private boolean requestBodyDecoded;
	@Getter @Setter private boolean responseBodyDecoded;
	@Getter private boolean wantResponseBodyDecoded;
	@Getter private boolean bufferResponseBody;
	@Getter private boolean bufferRequestBody;

	@Getter @Setter private boolean tunnel;
	@Getter @Setter private boolean webSocket;
	
	@Getter @Setter private String cipherSuite;
	@Getter @Setter private String clientCipherSuite;

	@Getter @Setter private String sslProtocol;
	@Getter @Setter private String proposedSslProtocol;
	
	@Getter @Setter private String clientSslProtocol;
	@Getter @Setter private String clientProposedSslProtocol;

	@Getter @Setter private byte[] sslSessionID;
	@Getter @Setter private byte[] clientSslSessionID;
	@Getter @Setter private byte[] proposedSslSessionID;
	@Getter @Setter private byte[] clientProposedSslSessionID;

	@Getter @Setter private String alpnProtocol;
	@Getter @Setter private List<String> proposedCipherSuites;
	@Getter @Setter private List<String> clientProposedCipherSuites;
	@Getter @Setter private List<String> proposedAlpnProtocols;
	@Getter @Setter private List<String> clientProposedAlpnProtocols;
	
	@Getter @Setter private List<Certificate> clientCertificates;
	@Getter @Setter private List<Certificate> serverCertificates;
	
	@Getter @Setter private List<SSLExtension> clientProposedExtensions;
	@Getter @Setter private List<SSLExtension> clientExtensions;
	@Getter @Setter private List<SSLExtension> proposedExtensions;
	@Getter @Setter private List<SSLExtension> serverExtensions;
	
	@Getter @Setter private byte sslAlert;
	
	/**
	 * created lazily on the first connection attribute, insertion ordered
	 */
	@Getter private Map<String,String> connectionAttributes;
	
	/**
	 * Null until the first addTag call.
	 */
	@Getter private Set<String> tags;
	
	public static final String NOTES_ATTRIBUTE = "com.solsavo.NOTES";
	
	@Getter private Connection connection;
	
	public ProxyEvent(ProxyEventSource source) {
		super(source);
	}
	
	/**
	 * The client endpoint's remote side becomes the client address and port, and its local side
	 * becomes the client-local address and port. The identity hash label makes events that share
	 * one connection object show the same "Client Connection" value.
	 */
	public void initWithClientConnection(Connection connection, Endpoint client) {
		this.connection = connection;
		setClientAddress(client.getRemoteAddress());
		setClientPort(client.getRemotePort());
		setClientLocalAddress(client.getLocalAddress());
		setClientLocalPort(client.getLocalPort());
		setConnectionAttribute("Client Connection", "#" + System.identityHashCode(this.connection));
	}
	
	/**
	 * Copies only the client-side fields and defaultPort from the earlier transaction. Host, port,
	 * path and protocol are left for the caller to set.
	 */
	public void initWithTransaction(Connection connection, ProxyEvent transaction) {
		this.connection = connection;
		setClientAddress(transaction.getClientAddress());
		setClientPort(transaction.getClientPort());
		setClientLocalAddress(transaction.getClientLocalAddress());
		setClientLocalPort(transaction.getClientLocalPort());
		setDefaultPort(transaction.getDefaultPort());
		setConnectionAttribute("Client Connection", "#" + System.identityHashCode(this.connection));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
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
	
	public URL toURL() {
		// A null file becomes an empty string, so the URL has no path.
		return UrlUtil.newUrl(protocol, host, port, file != null ? file : "");
	}
	
	public Location toLocation() {
		// With no protocol set, a CONNECT request is taken as "https"; any other method gives a
		// null scheme. The port comes from getPortOrDefault, so it is never the -1 placeholder
		// when a default port is known.
		return new Location(protocol != null ? protocol : "CONNECT".equalsIgnoreCase(method) ? "https" : null, host, getPortOrDefault(), path, query);
	}
	
	/**
	 * clones this event. The attribute map (including list values), the connection attributes
	 * and the tags are copied; all other fields are shared with the original.
	 */
	@Override
	public Object clone() {
		try {
			// super.clone makes a shallow copy, so the headers, buffers, certificates and SSL
			// lists remain shared with the original.
			ProxyEvent transaction = (ProxyEvent) super.clone();
			
			Map<Object,Object> attributes = new HashMap<>(this.attributes.size());
			// List values are copied into new ArrayLists, so addToListAttribute on the clone
			// cannot append to the original's list. The list elements themselves are still shared.
			synchronized(this.attributes) {
				for(Map.Entry<Object, Object> _entry : this.attributes.entrySet()) {
					Map.Entry<Object, Object> entry = _entry;
					Object value = entry.getValue();
					attributes.put(entry.getKey(), value instanceof List ? new ArrayList<>((List<?>) value) : value);
				}
			}
			transaction.attributes = attributes;
			
			// When the original has no connection attributes or tags, the shallow copy already
			// holds null, so nothing needs doing.
			if(this.connectionAttributes != null) {
				synchronized(this.connectionAttributes) {
					transaction.connectionAttributes = new LinkedHashMap<>(this.connectionAttributes);
				}
			}

			if(this.tags != null) {
				synchronized(this.tags) {
					transaction.tags = new LinkedHashSet<>(this.tags);
				}
			}
			
			// ensure requestHeader, responseHeader are copied by reference
			
			return transaction;
		} catch (CloneNotSupportedException ex) {
			// Object.clone throws this only for classes that do not implement Cloneable, and this
			// class does, so the unchecked wrapper is not expected to run.
			throw new RuntimeException("ProxyTransactionEvent could not clone itself: " + ex);
		}
	}
	
	/**
	 * For example, port -1 with defaultPort 443 returns 443. With both unset it returns -1.
	 */
	public int getPortOrDefault() {
		final int port;
		if((port = getPort()) != -1) {
			return port;
		} else {
			return getDefaultPort();
		}
	}
	
	/**
	 * For example, port 80 with a protocol whose default port is 80 clears port to -1: toString
	 * then omits ":80", while getPortOrDefault still returns 80. A port of 8080 would be kept.
	 */
	public void applyProtocol(Protocol p) {
			setProtocol(p.protocol());
			setDefaultPort(p.defaultPort());
			if(p.defaultPort() == getPort()) {
				setPort(-1);
			}
	}
	
	/**
	 * Keeps the first end time recorded. Later calls have no effect once endTime is set.
	 */
	public void setTransactionEndIfUnset(Date endTime) {
		if(this.endTime == null) {
			this.endTime = endTime;
		}
	}
	
	public void setPath(String path) {
		this.path = path;
		rebuildFile();
	}

	/**
	 * For example, path /a with query x=1 gives /a?x=1. A null path with query q gives ?q. Both
	 * null give a null file.
	 */
	private void rebuildFile() {
		if(path != null) {
			if(query != null) {
				file = path + "?" + query;
			} else {
				file = path;
			}
		} else if(query != null) {
			file = "?" + query;
		} else {
			file = null;
		}
	}
	
	/**
	 * Splits at the first '?': "/a?b?c" gives path /a and query "b?c". "/a?" gives query "" and
	 * file "/a?". A file without '?' clears any previous query.
	 */
	public void setFile(String file) {
		if(file != null) {
			final int qIdx;
			if((qIdx = file.indexOf('?')) != -1) {
				this.path = file.substring(0, qIdx);
				this.query = file.substring(qIdx + 1);
			} else {
				this.path = file;
				this.query = null;
			}
		} else {
			this.path = null;
			this.query = null;
		}
		rebuildFile();
	}
	
	public void setQuery(String query) {
		this.query = query;
		rebuildFile();
	}

	/**
	 * Locking on the map lets threads read and write attributes without seeing the HashMap in an
	 * inconsistent state.
	 */
	public Object getAttribute(final Object key) {
		synchronized(attributes) {
			return attributes.get(key);
		}
	}
	
	public void setAttribute(final Object key, final Object value) {
		synchronized(attributes) {
			attributes.put(key, value);
		}
	}
	
	public void removeAttribute(final Object key) {
		synchronized(attributes) {
			attributes.remove(key);
		}
	}

	/**
	 * Returns the stored list itself, so changes to it show in the event. A single value is
	 * wrapped in an immutable singleton list, and a missing key gives null.
	 */
	public List<?> getListAttribute(final Object key) {
		final Object obj;
		if((obj = getAttribute(key)) != null) {
			if(obj instanceof List) {
				return (List<?>) obj;
			}
			return Collections.singletonList(obj);
		}
		return null;
	}
	
	public void addToListAttribute(Object key, Object value) {
		// The whole read-modify-write runs under the map lock. The nested getAttribute and
		// setAttribute calls take the same monitor again, which Java allows. For example, adding
		// "a" stores "a", adding "b" then stores [a, b], and adding "c" appends to that list.
		synchronized(attributes) {
			final Object obj;
			if((obj = getAttribute(key)) != null) {
				if(obj instanceof List) {
					((List<Object>) obj).add(value);
				} else {
					List<Object> list = new ArrayList<>();
					list.add(obj);
					list.add(value);
					setAttribute(key, list);
				}
			} else {
				setAttribute(key, value);
			}
		}
	}
	
	/**
	 * Each of these three setters only turns its flag on. Nothing shown turns a flag off.
	 */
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
	 * The map is created under the event's own lock, and entries are then added under the map's
	 * lock. Putting an existing key replaces its value but keeps its original position in the
	 * insertion order.
	 */
	public void setConnectionAttribute(final String key, final String value) {
		synchronized(this) {
			if(connectionAttributes == null) {
				connectionAttributes = new LinkedHashMap<>();
			}
		}
		synchronized(connectionAttributes) {
			connectionAttributes.put(key, value);
		}
	}
	
	/**
	 * Duplicate tags are ignored, and tags keep the order in which they were first added.
	 */
	public void addTag(final String tag) {
		if(tags == null) {
			tags = new LinkedHashSet<>();
		}
		synchronized(tags) {
			tags.add(tag);
		}
	}
	
	/**
	 * Copies every SSL field from another event by reference, so lists, session ID arrays and
	 * certificate lists are shared between the two events. This covers the negotiated and proposed
	 * values on both the client and server sides, and the alert byte.
	 */
	public void setSslInfo(ProxyEvent event) {
		setCipherSuite(event.getCipherSuite());
		setClientProposedCipherSuites(event.getClientProposedCipherSuites());
		setClientCipherSuite(event.getClientCipherSuite());
		setProposedCipherSuites(event.getProposedCipherSuites());
		setSslSessionID(event.getSslSessionID());
		setClientSslSessionID(event.getClientSslSessionID());
		setProposedSslSessionID(event.getProposedSslSessionID());
		setClientProposedSslSessionID(event.getClientProposedSslSessionID());
		setSslProtocol(event.getSslProtocol());
		setProposedSslProtocol(event.getProposedSslProtocol());
		setClientSslProtocol(event.getClientSslProtocol());
		setClientProposedSslProtocol(event.getClientProposedSslProtocol());
		setAlpnProtocol(event.getAlpnProtocol());
		setClientProposedAlpnProtocols(event.getClientProposedAlpnProtocols());
		setProposedAlpnProtocols(event.getProposedAlpnProtocols());
		
		setServerCertificates(event.getServerCertificates());
		setClientCertificates(event.getClientCertificates());
		
		setClientProposedExtensions(event.getClientProposedExtensions());
		setClientExtensions(event.getClientExtensions());
		setProposedExtensions(event.getProposedExtensions());
		setServerExtensions(event.getServerExtensions());
		
		setSslAlert(event.getSslAlert());
	}
}
