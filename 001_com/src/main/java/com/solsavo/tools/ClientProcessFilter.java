/*
 * Finds which local process opened each proxied connection and notes it on matching events. When
 * the tool is enabled without selected locations, the process is looked up as soon as a connection
 * is established. Otherwise, the lookup happens the first time a request URL matches a selected
 * location. The result is cached on the connection, and each event is noted and tagged at most
 * once.
 */
package com.solsavo.tools;

import com.solsavo.PlatformManager;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ConnectionContext;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class ClientProcessFilter extends ProxyAdapter implements CharlesToolFilter {
  /**
   * Fixed at construction; it picks the lookup variant that also uses the local endpoint.
   */
  private final boolean onMac;
  private ClientProcessTool tool;

  public ClientProcessFilter(ClientProcessTool tool) {
    this.onMac = PlatformManager.isMac();
    this.tool = tool;
  }

  @Override
  public final void update(ConfigInitializer initializer) {}

  @Override
  public final void connectionEstablished(Connection connection) {
    AbstractSelectedHostsToolConfiguration configuration;
    if ((configuration = (AbstractSelectedHostsToolConfiguration) this.tool.getConfiguration()).isToolEnabled()
        && !configuration.isUseSelectedLocations()) {
      connection.setClientProcess(this.lookupProcessName(connection.getContext()));
    }
  }

  @Override
  public final void receivedRequestURL(ProxyEvent event) {
    if (this.tool.matchesSelectedLocation(event)) {
      Connection connection;
      if ((connection = event.getConnection()) != null) {
        // Look up only when no name is cached yet. A failed lookup caches the sentinel, so it is
        // not retried on later requests.
        if (connection.getClientProcess() == null) {
          connection.setClientProcess(this.lookupProcessName(connection.getContext()));
        }

        String processName;
        // identity check against the sentinel literal returned by lookupProcessName
        if ((processName = connection.getClientProcess()) != "**Unavailable**"
            && event.getAttribute("ClientProcessFilter.MATCHED") == null) {
          event.setAttribute("ClientProcessFilter.MATCHED", Boolean.TRUE);
          event.addToListAttribute("com.solsavo.NOTES", "Client Process: " + processName);
          event.addTag(this.tool.getName());
        }
      }
    }
  }

  private String lookupProcessName(ConnectionContext context) {
    String remote =
        context.getRemoteAddress().getHostAddress() + ":" + context.getRemotePort();
    String processName =
        !this.onMac
            ? ClientProcessTool.lookupProcessByHost(remote)
            : ClientProcessTool.lookupProcessByConnection(
                remote, context.getLocalAddress().getHostAddress() + ":" + context.getLocalPort());
    if (processName == null) {
      processName = "**Unavailable**";
    }

    return processName;
  }

  @Override
  public final int getOrder() {
    return 100;
  }
}
