/*
 * Hands out per-direction DeflateCodec instances for a WebSocket connection; callers must treat
 * null as no decoding, and subclasses override only the directions they support.
 */
package com.xk72.proxy.websocket.extensions;

import com.xk72.proxy.websocket.WebSocketExtensionFactory;

/** Base negotiator; every direction defaults to no codec. */
public class DeflateNegotiator implements WebSocketExtensionFactory {

  @Override
  public DeflateCodec getClientInbound() {
    return null;
  }

  @Override
  public DeflateCodec getServerInbound() {
    return null;
  }

  @Override
  public DeflateCodec getClientOutbound() {
    return null;
  }

  @Override
  public DeflateCodec getServerOutbound() {
    return null;
  }

}
