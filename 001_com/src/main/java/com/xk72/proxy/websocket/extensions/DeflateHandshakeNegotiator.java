/*
 * Keeps the given ExtensionToken but overrides no getter, so every direction yields no codec.
 */
package com.xk72.proxy.websocket.extensions;

import com.xk72.proxy.websocket.ExtensionToken;

public final class DeflateHandshakeNegotiator extends DeflateNegotiator {

  private final ExtensionToken settings;

  public DeflateHandshakeNegotiator(ExtensionToken settings) {
    this.settings = settings;
  }

}
