/*
 * Callback that receives each proxy event after an HTTP/2 stream forwards it.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

public interface Http2StreamCallback {

    void onEvent(final ProxyEvent event);

}
