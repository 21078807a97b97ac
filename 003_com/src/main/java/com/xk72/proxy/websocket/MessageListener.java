/*
 * Callback that receives each parsed WebSocket message, plus a separate close notice.
 */
package com.xk72.proxy.websocket;

public interface MessageListener {
    void onMessage(WebSocketMessage message);

    void onClose();
}
