/*
 * Builds the inflater-role transforms. Each side resets after every message only if its own key is
 * present: client_no_context_takeover for the client, server_no_context_takeover for the server.
 * Values are ignored, and the deflater roles inherit null.
 */
package com.xk72.proxy.websocket.extension;

import java.util.Map;

public final class PerMessageDeflateExtension extends DefaultExtensionCodecs {

    private boolean clientNoContextTakeover;
    private boolean serverNoContextTakeover;

    public PerMessageDeflateExtension(Map<String, String> parameters) {
        clientNoContextTakeover = parameters.containsKey("client_no_context_takeover");
        serverNoContextTakeover = parameters.containsKey("server_no_context_takeover");
    }

    @Override
    public final InflateTransform clientInflater() {
        return new InflateTransform(clientNoContextTakeover);
    }

    @Override
    public final InflateTransform serverInflater() {
        return new InflateTransform(serverNoContextTakeover);
    }
}
