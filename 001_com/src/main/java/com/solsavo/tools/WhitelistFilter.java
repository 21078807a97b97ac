/*
 * Proxy filter that passes only requests whose location the whitelist tool has selected. Any other
 * request is tagged with the tool's name and then refused, either with an error response or by
 * dropping the connection, depending on the tool's configuration.
 */
package com.solsavo.tools;

import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;

import com.solsavo.config.ConfigInitializer;

import lombok.SneakyThrows;

final class WhitelistFilter extends ProxyAdapter implements CharlesToolFilter {
    private WhitelistTool whitelistTool;

    WhitelistFilter(WhitelistTool whitelistTool) {
        this.whitelistTool = whitelistTool;
    }

    /**
     * There is nothing to refresh here, because the configuration is read from the tool on every
     * request.
     */
    @Override
    public final void update(ConfigInitializer configurable) {
    }

    @Override
    @SneakyThrows
    public final void receivedRequestHeader(ProxyEvent proxyEvent) {
        if (!whitelistTool.isSelectedLocation(proxyEvent.toLocation())) {
            proxyEvent.addTag(whitelistTool.getName());
            BlacklistToolConfiguration configuration = (BlacklistToolConfiguration) whitelistTool.getConfiguration();
            // An action of 1 ends in ProxyDenyException, whose message says an error response is
            // returned. Any other value ends in ProxyAbortException, which drops the connection.
            if (configuration.getAction() == 1) {
                throw new ProxyDenyException("Not allowed " + proxyEvent.toString() + " - returned error response");
            }
            throw new ProxyAbortException("Not allowed " + proxyEvent.toString() + " - connection dropped");
        }
    }

    @Override
    public final int getOrder() {
        return 60;
    }
}
