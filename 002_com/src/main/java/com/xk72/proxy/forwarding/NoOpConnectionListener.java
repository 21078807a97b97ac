/*
 * A connection callback that ignores accept and close notifications; the constructor only rejects
 * a null server and keeps nothing from it.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.http.ConnectCallback;

import java.net.Socket;
import java.util.Objects;

final class NoOpConnectionListener implements ConnectCallback {
	
	NoOpConnectionListener(ForwardingProxyServer server) {
		Objects.requireNonNull(server);
	}

	@Override
	public final void onAccept(Socket socket) {
		// Noop
	}

	@Override
	public final void onClose() {
		// Noop
	}
	
}
