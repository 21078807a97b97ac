/*
 * Serves pages for the XHTML renderer: a URI under the local resource prefix is opened from the
 * classpath beside WebSocketPanel, and any other URI goes to the default user agent.
 */
package com.solsavo.gui.transaction.viewers.websocket;

import java.io.InputStream;
import java.util.Objects;

import org.xhtmlrenderer.swing.NaiveUserAgent;

final class ResourceUserAgent extends NaiveUserAgent {
    private static final String RESOURCE_BASE = "resource://local/";

    ResourceUserAgent(final WebSocketPanel panel) {
        Objects.requireNonNull(panel);
    }

    @Override
    protected final InputStream resolveAndOpenStream(final String uri) {
        if (uri.startsWith(ResourceUserAgent.RESOURCE_BASE)) {
            return WebSocketPanel.class.getResourceAsStream(uri.substring(ResourceUserAgent.RESOURCE_BASE.length()));
        }
        return super.resolveAndOpenStream(uri);
    }
}
