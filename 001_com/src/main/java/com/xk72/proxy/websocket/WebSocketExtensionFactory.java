/*
 * Supplies deflate codecs per side and direction; the parser picks its pair by message source.
 */
package com.xk72.proxy.websocket;

import com.xk72.proxy.websocket.extensions.DeflateCodec;

public interface WebSocketExtensionFactory {

	DeflateCodec getClientInbound();

	DeflateCodec getServerInbound();

	DeflateCodec getClientOutbound();

	DeflateCodec getServerOutbound();

}
