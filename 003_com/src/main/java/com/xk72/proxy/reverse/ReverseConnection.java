/*
 * Handles one reverse-proxied connection by adjusting each request's headers before they go to the
 * target. It stores the client's Host header as an event attribute, which RewriteContextFactory
 * reads back for response rewriting. Unless the host is preserved, it points Host at the target
 * and rewrites a Referer that names this proxy.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.tunnel.HttpProxyHandler;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.UrlUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ReverseConnection extends HttpProxyHandler {
    private ReverseProxyServer server2;

    public ReverseConnection(final ReverseProxyServer cfg) {
        super(cfg, Connection.Route.REVERSE, null, cfg.getTargetHost(), cfg.getTargetPort());
        this.server2 = cfg;
    }

    @Override
    protected final void onRequestHeaders(ProxyEvent event) {
        // Recorded before Host is changed below, so the attribute holds what the client sent.
        event.setAttribute("ReverseProxyHandler.ORIGINAL_HOST", event.getRequestHeader().getHost());

        if (!server2.isPreserveHost()) {
            // The port is left off when it is unset (-1) or the protocol's default, so target port
            // 443 over https gives only the host name.
            event.getRequestHeader().setHost(server2.getTargetHost() +
                    (server2.getTargetPort() == -1 || HttpUtils.isDefaultPort(server2.getTargetPort(), event.getProtocol()) ? "" : ":" + server2.getTargetPort()));

            // reverse the Referer header
            final String referer = event.getRequestHeader().getField("Referer");
            if (referer != null) {
                try {
                    final URL url = UrlUtil.newUrl(referer);
                    // Only a Referer aimed at this proxy's listening port is considered, and a URL
                    // with no port counts as port 80.
                    if (url.getPort() == server2.getLocalPort() ||
                            (url.getPort() == -1 && server2.getLocalPort() == 80)) {
                        boolean local = false;

                        final InetAddress refererAddr = server.getResolver().resolve(url.getHost());
                        InetAddress localhost = InetAddress.getLocalHost();
                        // The referer counts as local in three cases: it resolves to this
                        // machine's address and the client is on this machine too, it is
                        // link-local, or both it and the client are loopback. A NoSuchMethodError
                        // from these checks leaves it non-local.
                        if (refererAddr.equals(localhost) && event.getClientAddress().equals(localhost)) {
                            local = true;
                        } else {
                            try {
                                if (refererAddr.isLinkLocalAddress()) {
                                    local = true;
                                } else if (refererAddr.isLoopbackAddress() &&
                                        event.getClientAddress().isLoopbackAddress()) {
                                    local = true;
                                }
                            } catch (java.lang.NoSuchMethodError e) {
                            }
                        }

                        // Unlike Host, the port here is kept unless it is -1. The path and query
                        // of the old Referer are kept as well.
                        if (local) {
                            // local referer, point it at the target host
                            String newReferer = url.getProtocol() +
                                    "://" + server2.getTargetHost() +
                                    (server2.getTargetPort() == -1 ? "" : ":" + server2.getTargetPort()) +
                                    url.getFile();

                            event.getRequestHeader().removeField("Referer");
                            event.getRequestHeader().addField("Referer", newReferer);
                        }
                    }
                } catch (MalformedURLException e) {
                } catch (UnknownHostException e) {
                }
            }
        }
    }
}
