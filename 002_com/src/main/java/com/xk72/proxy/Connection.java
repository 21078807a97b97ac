/*
 * Tracks one client connection and the remote channels opened for it, kept in insertion order in a
 * copy-on-write list. routeEvent picks a channel per request, reusing an existing one that accepts
 * the event or adding a new HTTP relay or SSL tunnel. Shutdown is coordinated by the closing and
 * inUse flags: markClosing closes the client at once if a request is in flight, and markInUse
 * tells the caller whether closing was already requested. close shuts the client and then every
 * handler.
 */
package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpRelayHandler;
import com.xk72.proxy.http.Protocol;
import com.xk72.proxy.server.ProxyContext;
import com.xk72.proxy.ssl.SSLRemoteConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.Setter;
import lombok.SneakyThrows;

public class Connection {

  @Getter
  private final Connection parent;
  private final ProxyContext context;

  @Getter
  private final ClientSession client;
  @Getter
  private final Route route;
  private final List<ProxyChannel> handlers = new CopyOnWriteArrayList<>();

  private volatile boolean closing = false;
  private volatile boolean inUse = false;
  @Getter
  private volatile boolean closed = false;

  @Getter
  private volatile Type type;
  @Getter
  @Setter
  private volatile String label;
  @Getter
  @Setter
  private volatile String name;
  @Getter
  private volatile String description;

  /**
   * Created lazily on the first setAttribute and only touched inside the synchronized accessors.
   */
  private Map<Object, Object> attributes;

  public Connection(ProxyContext context, Connection parent, ClientSession client, Route route, ProxyChannel firstHandler) {
    this.context = context;
    this.parent = parent;
    this.client = client;
    this.route = route;
    if (firstHandler != null) {
      addHandler(firstHandler);
    }
  }

  /**
   * The type can be set once; setting the same value again is allowed, while a different value
   * throws.
   */
  public final void setType(Type type) {
    if (this.type == null) {
      this.type = type;
    } else if (this.type != type) {
      throw new IllegalStateException("Already initialised with different type");
    }
  }

  public final void ensureType() {
    if (type == null) {
      type = Type.UNUSED;
    }
  }

  /**
   * The client is closed before the handlers; IOExceptions from either are swallowed, but any
   * other exception from closeHandlers propagates.
   */
  public final void close() {
    closed = true;
    try {
      client.close();
    } catch (IOException ignore) {}
    try {
      closeHandlers();
    } catch (Exception e) {
      // closeHandlers may throw an IOException without declaring it
      if (!(e instanceof IOException)) {
        throw e;
      }
    }
  }

  public final void markClosing() {
    closing = true;
    if (inUse) {
      try {
        client.close();
      } catch (IOException e) {
        // nothing we can do about it
      }
    }
  }

  /**
   * Passing false only reports the closing flag without touching inUse, which is cleared only by
   * clearInUse.
   */
  public final boolean markInUse(boolean mark) {
    if (mark) {
      inUse = true;
    }
    return closing;
  }

  public final void clearInUse() {
    inUse = false;
  }

  @SneakyThrows
  public final ProxyChannel routeEvent(ProxyEvent event) {
    // CONNECT, matched case-insensitively, always creates a fresh tunnel and never reuses a
    // handler.
    if (event.getMethod().equalsIgnoreCase("CONNECT")) {
      // secure socket tunnel
      return addHandler(new SSLRemoteConnection(context));
    }
    Protocol protocol = Protocol.fromName(event.getProtocol()).orElse(null);
    if (protocol == null) {
      throw new ProxyException("Unsupported protocol \"" + event.getProtocol() + "\" in request \"" + ((HttpFields) event.getRequestHeader()).getRequestString() + "\"");
    }
    boolean insecure = !protocol.isSecure();
    // Insecure requests may reuse any handler, secure ones only persistent handlers; the first in
    // insertion order that does not reject the event wins.
    for (ProxyChannel handler : handlers) {
      if (insecure || handler.isPersistent()) {
        if (handler.rejectsEvent(event)) {
          continue;
        }
        return handler;
      }
    }
    if (insecure) {
      // HTTP connection
      return addHandler(new HttpRelayHandler(context));
    } else {
      // SSL tunnel
      return addHandler(new SSLRemoteConnection(context));
    }
  }

  public final InetAddress findAddressByHost(String host) {
    for (ProxyChannel handler : handlers) {
      if (handler instanceof AddressRemoteConnection) {
        InetAddress address = ((AddressRemoteConnection) handler).getRemoteAddress();
        if (address != null) {
          // getHostName may do a reverse lookup when the address was built from a literal IP, so
          // the match depends on what that lookup returns.
          if (host.equals(address.getHostName())) {
            return address;
          }
        }
      }
    }
    return null;
  }

  /**
   * Synchronized together with closeHandlers so that a handler cannot be added between its
   * disconnect loop and the clear, where it would be dropped without being disconnected.
   */
  private synchronized ProxyChannel addHandler(ProxyChannel handler) {
    handlers.add(handler);
    return handler;
  }

  @SneakyThrows
  public final synchronized void closeHandlers() {
    // Every handler is disconnected even after one fails; only the first IOException is kept and
    // rethrown once the list is cleared, while any other exception leaves the loop immediately,
    // before the clear.
    IOException storeException = null;
    for (ProxyChannel handler : handlers) {
      try {
        handler.disconnect();
      } catch (Exception e) {
        // disconnect may throw an IOException without declaring it
        if (!(e instanceof IOException)) {
          throw e;
        }
        if (storeException == null) {
          storeException = (IOException) e;
        }
      }
    }
    handlers.clear();
    if (storeException != null) {
      throw storeException;
    }
  }

  public final synchronized Object getAttribute(Object key) {
    if (attributes == null) {
      return null;
    }
    return attributes.get(key);
  }

  public final synchronized void setAttribute(Object key, Object value) {
    if (attributes == null) {
      attributes = new HashMap<>();
    }
    attributes.put(key, value);
  }

  public final void setDescription(String client, String server, String hostname) {
    // Example: client "a", server "b", hostname "h" gives "a (b) [h]"; a null hostname gives "a
    // (b)".
    if (hostname != null) {
      description = client + " (" + server + ") [" + hostname + "]";
    } else {
      description = client + " (" + server + ")";
    }
  }

}
