/*
 * Builds fresh codecs for the two outbound directions, each with its own context-takeover flag;
 * inbound directions inherit null.
 */
package com.xk72.proxy.websocket.extensions;

import java.util.Map;

public final class PerMessageDeflateNegotiator extends DeflateNegotiator {

  private boolean clientNoContextTakeover;
  private boolean serverNoContextTakeover;

  public PerMessageDeflateNegotiator(Map<String, String> parameters) {
    // Only the presence of each key matters; its value is ignored, so an empty value still enables
    // the flag.
    clientNoContextTakeover = parameters.containsKey("client_no_context_takeover");
    serverNoContextTakeover = parameters.containsKey("server_no_context_takeover");
  }

  @Override
  public final DeflateCodec getClientOutbound() {
    return new DeflateCodec(clientNoContextTakeover);
  }

  @Override
  public final DeflateCodec getServerOutbound() {
    return new DeflateCodec(serverNoContextTakeover);
  }

}
