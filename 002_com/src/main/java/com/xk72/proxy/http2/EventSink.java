/*
 * Callback interface through which proxy events are handed to a listener.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

public interface EventSink {
    void onEvent(ProxyEvent event);
}
