/*
 * Extension that leaves payloads and reserved bits exactly as given, returning the very same
 * array.
 */
package com.xk72.proxy.websocket;

import org.eclipse.jdt.annotation.NonNull;

final class NoOpExtension implements WebSocketExtension {

	@Override
	public final byte @NonNull [] transformPayload(boolean aFin, byte[] b) {
		return b;
	}

	@Override
	public final int transformRsv(int aVal) {
		return aVal;
	}

}
