/*
 * Supplies an InflateTransform per role: deflater or inflater, for the client or the server side.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.websocket.extension.InflateTransform;

public interface ExtensionCodecs {
    InflateTransform clientDeflater();

    InflateTransform serverDeflater();

    InflateTransform clientInflater();

    InflateTransform serverInflater();
}
