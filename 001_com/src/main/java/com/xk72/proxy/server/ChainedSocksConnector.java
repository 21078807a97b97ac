/*
 * Adapts the SOCKS client so that its own socket to the SOCKS server is opened through the
 * engine's connectDirect, letting engine subclasses such as ThrottledProxyEngine shape that hop
 * too.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.InterfaceBindingSocket;
import com.xk72.proxy.socks.SOCKSProxyClient;

import java.io.IOException;
import java.net.InetAddress;

final class ChainedSocksConnector extends SOCKSProxyClient {

  private AbstractProxyEngine engine;

  ChainedSocksConnector(AbstractProxyEngine engine, InetAddress address, int port) {
    super(address, port);
    this.engine = engine;
  }

  @Override
  protected final InterfaceBindingSocket openSocket(String protocol, InetAddress address, String hostname, int port) throws IOException {
    return engine.connectDirect(protocol, address, hostname, port);
  }

}
