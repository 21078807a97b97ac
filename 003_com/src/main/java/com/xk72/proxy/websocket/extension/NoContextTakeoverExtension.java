/*
 * Builds both deflater-role transforms and sets resetAfterUse only when the parameters contain the
 * key no_context_takeover. The key's value is ignored, and the inflater roles stay null.
 */
package com.xk72.proxy.websocket.extension;

import java.util.Map;

public final class NoContextTakeoverExtension extends DefaultExtensionCodecs {

    private boolean noContextTakeover;

    public NoContextTakeoverExtension(Map<String, String> parameters) {
        noContextTakeover = parameters.containsKey("no_context_takeover");
    }

    @Override
    public final InflateTransform clientDeflater() {
        return new InflateTransform(noContextTakeover);
    }

    @Override
    public final InflateTransform serverDeflater() {
        return new InflateTransform(noContextTakeover);
    }
}
