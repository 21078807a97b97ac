/*
 * Stores an ExtensionOffer and overrides nothing, so each inherited codec method returns null.
 */
package com.xk72.proxy.websocket.extension;

import com.xk72.proxy.websocket.ExtensionOffer;

public final class ExtensionNegotiator extends DefaultExtensionCodecs {

    private final ExtensionOffer offer;

    public ExtensionNegotiator(ExtensionOffer offer) {
        this.offer = offer;
    }
}
