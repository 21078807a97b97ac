/*
 * Starts one reverse proxy server for each usable rule in the tool's configuration and registers
 * it with the inherited manager client. A rule is skipped when it is null or disabled, or when it
 * lacks a source port or destination host. Each server forwards to the rule's destination, on port
 * 80 when none is set, and takes its rewrite and host-preserving flags from the rule. Each server
 * also shares the proxy manager's address filter and listeners. A rule that fails to bind is
 * reported, and the loop moves on to the next rule.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.xk72.proxy.reverse.ReverseProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Objects;

final class ReverseProxyManagerClient extends AbstractProxyManagerClient {
  private ReverseProxiesTool tool;

  ReverseProxyManagerClient(final ReverseProxiesTool tool) {
    this.tool = Objects.requireNonNull(tool);
    super(tool.context.getProxyManager());
  }

  @Override
  public final void initialiseProxyServers() {
    final ReverseProxiesConfiguration configuration = (ReverseProxiesConfiguration)this.tool.getConfiguration();
    for (final ReverseProxyRule proxy : configuration.getReverseProxies()) {
      // The null checks also protect the unboxing of sourcePort further down.
      if (proxy != null && proxy.isEnabled() && (proxy.getSourcePort() != null) && (proxy.getDestHost() != null)) {
        final ReverseProxyServer server = new ReverseProxyServer();
        server.setTargetHost(proxy.getDestHost());
        server.setTargetPort(proxy.getDestPortOrDefault());
        server.setRewriteEnabled(proxy.isTransparent());
        server.setPreserveHost(proxy.isPreserveHostHeader());
        server.setAddressFilter(this.tool.context.getProxyManager());
        server.setProxyListeners(this.tool.context.getProxyManager().getListeners());
        try {
          InetSocketAddress listenAddress;
          // With a source host, the server binds to that address; without one, it binds to the
          // wildcard address on the port.
          if (proxy.getSourceHost() != null) {
            listenAddress = new InetSocketAddress(proxy.getSourceHost(), proxy.getSourcePort());
          }
          else {
            listenAddress = new InetSocketAddress(proxy.getSourcePort());
          }
          server.bind(listenAddress);
          // A server is registered only after bind succeeds, so a failing rule never joins the
          // managed servers.
          this.addProxyServer(server);
        }
        catch (IOException | IllegalArgumentException ex) {
          // IllegalArgumentException covers source ports outside 0 to 65535, which
          // InetSocketAddress rejects.
          CharlesContext.getInstance().error("Reverse Proxies", "Failed to start reverse proxy rule: " + proxy, ex);
        }
      }
    }
  }
}
