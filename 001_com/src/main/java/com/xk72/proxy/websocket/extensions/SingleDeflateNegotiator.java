/*
 * Applies one no_context_takeover flag, set by key presence alone, to both inbound directions;
 * each call returns a new codec with independent inflater state, and outbound stays null.
 */
package com.xk72.proxy.websocket.extensions;

import java.util.Map;

public final class SingleDeflateNegotiator extends DeflateNegotiator {

  private boolean noContextTakeover;

  public SingleDeflateNegotiator(Map<String, String> parameters) {
    noContextTakeover = parameters.containsKey("no_context_takeover");
  }

  @Override
  public final DeflateCodec getClientInbound() {
    return new DeflateCodec(noContextTakeover);
  }

  @Override
  public final DeflateCodec getServerInbound() {
    return new DeflateCodec(noContextTakeover);
  }

}
