/*
 * Starts one ReverseProxyServer for each usable rule in the reverse proxies configuration and
 * registers it through the proxy manager client base. Each server takes the rule's remote host and
 * port and its preserve-host and rewrite-redirect flags. It also gets the shared proxy manager and
 * that manager's server configuration. When a rule fails to start it is reported, and the loop
 * goes on with the next rule.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.xk72.proxy.reverse.ReverseProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Iterator;

final class ReverseProxyStarter extends AbstractProxyManagerClient {
   private ReverseProxiesTool tool;

   ReverseProxyStarter(final ReverseProxiesTool tool) {
      super(tool.context.getProxyManager());
      this.tool = tool;
   }

                     @Override
   public final void initialiseProxyServers() {
      final ReverseProxiesConfiguration config = (ReverseProxiesConfiguration)this.tool.getConfiguration();

      Iterator<ReverseProxyRule> iterator = config.getReverseProxies().iterator();

      while(iterator.hasNext()) {
         ReverseProxyRule rule;
         // Null or disabled rules, and rules without a local port or remote host, are skipped
         // without any report.
         if ((rule = iterator.next()) != null && rule.isEnabled() && rule.getLocalPort() != null && rule.getRemoteHost() != null) {
             final ReverseProxyServer server;
            (server = new ReverseProxyServer()).setRemoteHost(rule.getRemoteHost());
            server.setRemotePort(rule.getRemotePort());
            server.setPreserveHost(rule.isPreserveHost());
            server.setRewriteRedirects(rule.isRewriteRedirects());
            server.setProxyManager(this.tool.context.getProxyManager());
            server.setServerConfiguration(this.tool.context.getProxyManager().getServerConfiguration());

            InetSocketAddress address;
            try {
               // without a listen address the server binds to all interfaces
               if (rule.getListenAddress() != null) {
                  address = new InetSocketAddress(rule.getListenAddress(), rule.getLocalPort());
               } else {
                  address = new InetSocketAddress(rule.getLocalPort());
               }

               server.start(address);
               // Registered only after start succeeds, so servers that fail to start are never
               // tracked.
               this.addProxyServer(server);
            } catch (IOException | IllegalArgumentException e) {
               // IllegalArgumentException covers ports outside 0 to 65535 rejected by
               // InetSocketAddress, e.g. a local port of 70000.
               CharlesContext.getInstance().error("Reverse Proxies", "Failed to start reverse proxy rule: " + rule, e);
            }
         }
      }

   }
}
