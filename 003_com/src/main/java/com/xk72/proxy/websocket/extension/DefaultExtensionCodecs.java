/*
 * Base ExtensionCodecs whose four methods each return null. Subclasses override only the roles
 * they fill, so a role left alone yields null rather than a transform.
 */
package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionCodecs;

public class DefaultExtensionCodecs implements ExtensionCodecs {

    @Override
    public InflateTransform clientDeflater() {
        return null;
    }

    @Override
    public InflateTransform serverDeflater() {
        return null;
    }

    @Override
    public InflateTransform clientInflater() {
        return null;
    }

    @Override
    public InflateTransform serverInflater() {
        return null;
    }
}
