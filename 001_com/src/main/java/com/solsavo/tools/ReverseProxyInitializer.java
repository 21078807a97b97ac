/*
 * Builds and binds one reverse proxy server for each usable rule in the tool's configuration and
 * hands each bound server to the proxy manager client base. Every server forwards to the rule's
 * destination host and port through the shared proxy manager and its connection factory.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.xk72.proxy.reverse.ReverseProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;

final class ReverseProxyInitializer extends AbstractProxyManagerClient {

  private ReverseProxiesTool tool;
  
  ReverseProxyInitializer(ReverseProxiesTool tool) {
    super(tool.context.getProxyManager());
    this.tool = tool;
  }
  
  @Override
  public final void initialiseProxyServers() {
    ReverseProxyRule mapConfig;
    ReverseProxyServer server;
    for (ReverseProxyRule entry : ((ReverseProxiesConfiguration) tool.getConfiguration()).getReverseProxies()) {
      // Null, disabled, or incomplete rules are skipped silently. A rule needs at least a source
      // port and a destination host.
      if ((mapConfig = entry) == null || !mapConfig.isEnabled() || mapConfig.getSourcePort() == null || mapConfig.getDestHost() == null) {
        continue;
      }
      
      server = new ReverseProxyServer();
      server.setRemoteHost(mapConfig.getDestHost());
      // The port falls back to the rule's own default when no destination port is set.
      server.setRemotePort(mapConfig.getDestPortOrDefault());
      // Transparent rules have redirects rewritten.
      server.setRewriteRedirects(mapConfig.isTransparent());
      server.setPreserveHostHeader(mapConfig.isPreserveHostHeader());

      server.setProxyManager(tool.context.getProxyManager());
      server.setConnectionFactory(tool.context.getProxyManager().getConnectionFactory());
      
      try {
        InetSocketAddress bindAddress;
        // With a source host, the server listens only on that address. Otherwise the port-only
        // socket address binds the wildcard address, meaning all local interfaces.
        if (mapConfig.getSourceHost() != null) {
          bindAddress = new InetSocketAddress(mapConfig.getSourceHost(), mapConfig.getSourcePort().intValue());
        } else {
          bindAddress = new InetSocketAddress(mapConfig.getSourcePort().intValue());
        }
        server.bind(bindAddress);
        
        // Only servers that bound successfully are registered.
        addServer(server);
      } catch (IOException e) {
        // A bind failure is reported for that rule alone, and the loop goes on with the remaining
        // rules.
        CharlesContext.getInstance().error("Reverse Proxies", "Failed to start reverse proxy rule: " + mapConfig, e);
      }
    }
  }
  
}
