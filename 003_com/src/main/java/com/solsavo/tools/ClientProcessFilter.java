/*
 * Proxy listener that labels connections and requests with the name of the local client process
 * behind them. When the tool is enabled and not limited to selected locations,
 * connectionEstablished names each connection as soon as it opens. Otherwise the name is looked up
 * the first time a request URL at a selected location arrives. The lookup uses both endpoints on
 * Windows and only the remote address elsewhere, and falls back to the "**Unavailable**" sentinel.
 * A matching event gets one note and the tool's tag, guarded by an event attribute.
 */
package com.solsavo.tools;

import com.solsavo.PlatformManager;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Endpoint;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class ClientProcessFilter extends ProxyAdapter
        implements CharlesToolFilter {
    private final boolean matchByEndpoint;
    private ClientProcessTool tool;

    public ClientProcessFilter(final ClientProcessTool t) {
        // Read once at construction, so the lookup strategy is fixed for the life of the filter.
        matchByEndpoint = PlatformManager.isWindows();
        tool = t;
    }

    @Override
    public final void update(ConfigInitializer configuration) {
    }

    @Override
    public final int getOrder() {
        return 100;
    }

    @Override
    public final void connectionEstablished(final Connection connection) {
        AbstractSelectedHostsToolConfiguration configuration = (AbstractSelectedHostsToolConfiguration) tool
                .getConfiguration();
        if (configuration.isToolEnabled() && !configuration.isUseSelectedLocations()) {
            // Resolving here, before any request, means receivedRequestURL later finds the name
            // already set and skips its own lookup.
            connection.setName(resolveProcessName(connection.getPeer()));
        }
    }

    @Override
    public final void receivedRequestURL(final ProxyEvent event) {
        if (tool.matchesSelectedLocation(event)) {
            Connection connection = event.getConnection();
            if (connection != null) {
                // The name is cached on the connection, so later requests on the same connection
                // reuse it instead of querying the process table again.
                if (connection.getName() == null) {
                    connection
                            .setName(resolveProcessName(connection.getPeer()));
                }
                String name = connection.getName();
                // identity check against the sentinel returned by resolveProcessName
                if (name != "**Unavailable**"
                        && event.getAttribute("ClientProcessFilter.MATCHED") == null) {
                    // Marking the event stops a second callback for the same event from adding a
                    // duplicate note and tag.
                    event.setAttribute("ClientProcessFilter.MATCHED",
                            Boolean.TRUE);
                    event.addToListAttribute("com.solsavo.NOTES",
                            "Client Process: " + name);
                    event.addTag(this.tool.getName());
                }
            }
        }
    }

    private String resolveProcessName(Endpoint endpoint) {
        String remote = endpoint.getRemoteAddress().getHostAddress() + ":"
                + endpoint.getRemotePort();
        String processName;
        if (matchByEndpoint) {
            String local = endpoint.getLocalAddress().getHostAddress() + ":"
                    + endpoint.getLocalPort();
            processName = ClientProcessTool.findConnectionOwner(remote, local);
        } else {
            processName = ClientProcessTool.findProcessName(remote);
        }
        // A failed lookup becomes the sentinel rather than null, so the connection counts as named
        // and is not looked up again.
        if (processName == null) {
            return "**Unavailable**";
        }
        return processName;
    }
}
