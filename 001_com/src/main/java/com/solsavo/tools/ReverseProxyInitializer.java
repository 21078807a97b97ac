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
    ReverseProxyEntry mapConfig;
    ReverseProxyServer server;
    for (ReverseProxyEntry entry : ((ReverseProxiesConfiguration) tool.getConfiguration()).getReverseProxies()) {
      // Null or disabled entries, and entries without a local port or remote host, are skipped and
      // get no server.
      if ((mapConfig = entry) == null || !mapConfig.isEnabled() || mapConfig.getLocalPort() == null || mapConfig.getRemoteHost() == null) {
        continue;
      }
      
      server = new ReverseProxyServer();
      server.setRemoteHost(mapConfig.getRemoteHost());
      server.setRemotePort(mapConfig.getRemotePort());
      server.setRewriteRedirects(mapConfig.isRewriteRedirects());
      server.setPreserveHostHeader(mapConfig.isPreserveHostHeader());

      server.setProxyManager(tool.context.getProxyManager());
      server.setConnectionFactory(tool.context.getProxyManager().getConnectionFactory());
      
      try {
        InetSocketAddress bindAddress;
        if (mapConfig.getLocalAddress() != null) {
          bindAddress = new InetSocketAddress(mapConfig.getLocalAddress(), mapConfig.getLocalPort().intValue());
        } else {
          // With no local address the port is bound on the wildcard address, so every local
          // interface accepts connections.
          bindAddress = new InetSocketAddress(mapConfig.getLocalPort().intValue());
        }
        server.bind(bindAddress);
        
        // Only servers that bound are added. A bind failure is reported and the loop goes on to
        // the next entry.
        addServer(server);
      } catch (IOException e) {
        CharlesContext.getInstance().error("Reverse Proxies", "Failed to start reverse proxy rule: " + mapConfig, e);
      }
    }
  }
  
}
