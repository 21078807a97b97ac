/*
 * Transforms a frame's payload and RSV bits; IDENTITY replaces any codec a factory returns as
 * null.
 */
package com.xk72.proxy.websocket;

import org.eclipse.jdt.annotation.NonNull;

public interface WebSocketExtension {

	NoOpExtension IDENTITY = new NoOpExtension();

	byte @NonNull [] transformPayload(final boolean isRsv1, final byte[] payload);

	int transformRsv(final int rsv);

}
