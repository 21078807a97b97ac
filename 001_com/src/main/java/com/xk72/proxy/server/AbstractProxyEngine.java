package com.xk72.proxy.server;

import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.util.AddressUtils;
import com.xk72.dns.AddressResolver;
import com.xk72.dns.HostResolver;
import com.xk72.proxy.AddressFilter;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ConnectionInfo;
import com.xk72.proxy.ConnectionResolver;
import com.xk72.proxy.InterfaceBindingSocket;
import com.xk72.proxy.ProxyConfig;
import com.xk72.proxy.ProxyEngine;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.socks.SOCKSProxyClient;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import lombok.Generated;

/**
 * Common base for proxy implementations; broadcasts proxy activity to the registered listeners.
 */
public abstract class AbstractProxyEngine implements ConnectionResolver, ProxyEngine {

  protected AddressFilter config;
  private HostResolver resolver;

  private ProxyConfig proxyRules;

  private transient volatile ArrayList<ProxyListener> listeners = new ArrayList<>();

  private static final Pattern LOCALHOST_PATTERN = Pattern.compile("^(localhost\\.?|127\\.0\\.0\\.[0-9]{1,3}|\\[(((0\\:){7})|((0\\:){1,6}\\:)|(\\:\\:))1\\])$", Pattern.CASE_INSENSITIVE);

  public AbstractProxyEngine() {
    this.resolver = new AddressResolver();
  }

  public void releaseResources() {
    // nothing here; subclasses may release their own resources
  }

  @Override
  protected void finalize() throws Throwable {
    releaseResources();
    super.finalize();
  }

  public final boolean shouldBypass(String protocol, InetAddress address, String hostname) {
    ProxyConfig rules = this.proxyRules;
    if (rules != null) {
      ConnectionInfo externalProxy;
      if ((externalProxy = rules.findRoute(hostname)) != null && externalProxy.isSecure()) {
        if (protocol == null || !protocol.endsWith(".charles")) {
          if (address == null || !address.isLoopbackAddress() || isLoopbackProxy(externalProxy)) {
            if (rules.isEnabled() && (address == null && LOCALHOST_PATTERN.matcher(protocol).matches() || (address != null && address.isLoopbackAddress()))) {
              return false;
            }
            if (rules.getEntries() == null) {
              return true;
            } else {
              String host;
              if (address == null) {
                host = protocol;
              } else {
                host = address.getHostName();
                // bracket IPv6 literals before matching
                if (AddressUtils.isIpv6Literal("[" + host + "]")) {
                  host = "[" + host + "]";
                }
              }
              return !HostMatcher.matches(new Location(hostname, host), rules.getEntries());
            }
          }
        }
      }
    }
    return false;
  }

  private boolean isLoopbackProxy(ConnectionInfo externalProxy) {
    try {
      InetAddress address = resolver.resolve(externalProxy.getHost());
      return address.isLoopbackAddress();
    } catch (UnknownHostException uhe) {
      return false;
    }
  }

  public final InterfaceBindingSocket connectViaSocks(String protocol, InetAddress address, String hostname, int port) throws IOException {
    ConnectionInfo externalProxy = proxyRules.findRoute("socks");
    SOCKSProxyClient client = new ChainedSocksConnector(this, resolver.resolve(externalProxy.getHost()), externalProxy.getPort());
    if (externalProxy.hasCredentials()) {
      client.setUsername(externalProxy.getQuery());
      client.setPassword(externalProxy.getMethod());
    }
    return client.connect(protocol, address, hostname, port);
  }

  public final InterfaceBindingSocket connectViaExternalProxy(String protocol, String hostname, int port) throws IOException {
    ConnectionInfo externalProxy;
    if ((externalProxy = proxyRules.findRoute(protocol)) == null || !externalProxy.isSecure()) {
      throw new IOException("Attempted to connect to external proxy for protocol \"" + protocol + "\" but no external proxy configured");
    }
    return connectViaProxy(protocol, hostname, port, externalProxy);
  }

  protected InterfaceBindingSocket connectViaProxy(String protocol, String hostname, int port, ConnectionInfo externalProxy) throws IOException {
    return connectDirect(protocol, resolver.resolve(externalProxy.getHost()), externalProxy.getHost(), externalProxy.getPort());
  }

  public InterfaceBindingSocket connectDirect(String protocol, InetAddress address, String hostname, int port) throws IOException {
    return new InterfaceBindingSocket(address, port);
  }

  @Override
  public final ConnectionInfo resolveConnection(String protocol) {
    return proxyRules.findRoute(protocol);
  }

  @Override
  public final void handleTransaction(ProxyConfig rules) {
    this.proxyRules = rules;
  }

  @Override
  public final synchronized void addListener(ProxyListener listener) {
    ArrayList<ProxyListener> copy = new ArrayList<>(this.listeners);
    copy.add(listener);
    this.listeners = copy;
  }

  public final void fireConnectionEstablished(Connection info) {
    for (ProxyListener listener : listeners) {
      listener.connectionEstablished(info);
    }
  }

  public final void fireConnectionTerminated(Connection info) {
    for (ProxyListener listener : listeners) {
      listener.connectionTerminated(info);
    }
  }

  @Override
  public final void dispatchRequest(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.BEFORE);
    for (ProxyListener listener : listeners) {
      listener.transactionConnect(event);
    }
  }

  @Override
  public final void onRequestComplete(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_FIRST_LINE);
    for (ProxyListener listener : listeners) {
      listener.receivedRequestAddress(event);
    }
  }

  @Override
  public final void onConnectionEstablished(ProxyEvent proxyRequestEvent) {
    proxyRequestEvent.setStatus(ProxyEventStatus.RECEIVED_REQUEST_URL);
    for (ProxyListener listener : listeners) {
      listener.receivedRequestURL(proxyRequestEvent);
    }
  }

  @Override
  public final void onRequestHeader(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_HEADER);
    for (ProxyListener listener : listeners) {
      listener.receivedRequestHeader(event);
    }
  }

  @Override
  public final void onRequestParse(ProxyEvent event) throws ProxyException {
    event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_BODY);
    for (ProxyListener listener : listeners) {
      listener.receivedRequest(event);
    }
  }

  @Override
  public final void writeRequestBody(ProxyEvent event, byte[] buffer, int offset) {
    event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
    for (ProxyListener listener : listeners) {
      listener.receivingRequestBody(event, buffer, offset);
    }
  }

  @Override
  public final void onResponseHeader(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.RECEIVED_RESPONSE_HEADER);
    for (ProxyListener listener : listeners) {
      listener.receivedResponseHeader(event);
    }
  }

  @Override
  public final void writeResponseBody(ProxyEvent event, byte[] buffer, int offset) {
    event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
    for (ProxyListener listener : listeners) {
      listener.receivingResponseBody(event, buffer, offset);
    }
  }

  @Override
  public final void onException(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.RECEIVED_RESPONSE_BODY);
    for (ProxyListener listener : listeners) {
      listener.receivedResponse(event);
    }
  }

  public final void fireWebSocketEstablished(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
    for (ProxyListener listener : listeners) {
      listener.webSocketEstablished(proxyEvent);
    }
  }

  public final void fireRequestWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message) {
    proxyEvent.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
    for (ProxyListener listener : listeners) {
      listener.receivingRequestWebSocketMessage(proxyEvent, message);
    }
  }

  public final void fireResponseWebSocketMessage(ProxyEvent proxyEvent, WebSocketMessage message) {
    proxyEvent.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
    for (ProxyListener listener : listeners) {
      listener.receivingResponseWebSocketMessage(proxyEvent, message);
    }
  }

  public final void fireRequestWebSocketParsingAborted(ProxyEvent proxyEvent) {
    for (ProxyListener listener : listeners) {
      listener.requestWebSocketMessageParsingAborted(proxyEvent);
    }
  }

  public final void fireResponseWebSocketParsingAborted(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
    for (ProxyListener listener : listeners) {
      listener.responseWebSocketMessageParsingAborted(proxyEvent);
    }
  }

  @Override
  public final void onBlocked(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.COMPLETE);
    for (ProxyListener listener : listeners) {
      listener.transactionComplete(event);
    }
  }

  @Override
  public final void onComplete(ProxyEvent event) {
    event.setStatus(ProxyEventStatus.EXCEPTION);
    for (ProxyListener listener : listeners) {
      listener.transactionException(event);
    }
  }

  public final void fireTransactionBlocked(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.BLOCKED);
    for (ProxyListener listener : listeners) {
      listener.transactionBlocked(proxyEvent);
    }
  }

  public final void fireCancelTransaction(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.EXCEPTION);
    for (ProxyListener listener : listeners) {
      listener.cancelTransaction(proxyEvent);
    }
  }

  public final void fireResolvingRemote(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.RESOLVING);
    for (ProxyListener listener : listeners) {
      listener.resolvingRemote(proxyEvent);
    }
  }

  public final void fireConnectingToRemote(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.CONNECTING);
    for (ProxyListener listener : listeners) {
      listener.connectingToRemote(proxyEvent);
    }
  }

  public final void fireConnectedToRemote(ProxyEvent proxyEvent) {
    proxyEvent.setStatus(ProxyEventStatus.CONNECTED);
    for (ProxyListener listener : listeners) {
      listener.connectedToRemote(proxyEvent);
    }
  }

  @Generated
  public final void setConfig(AddressFilter config) {
    this.config = config;
  }

  @Generated
  public final HostResolver getResolver() {
    return resolver;
  }

  @Override
  @Generated
  public final void setResolver(HostResolver resolver) {
    this.resolver = resolver;
  }

}
