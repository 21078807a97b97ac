/*
 * Builds a Frame from raw bytes via Frame.read on the endpoint's channel; the constructor stores
 * nothing.
 */
package com.xk72.proxy.http2;

import java.util.Objects;

final class FrameFactory implements FrameParser {

	FrameFactory(PooledHttp2Connection nioConnection) {
		Objects.requireNonNull(nioConnection);
	}

	@Override
	public final Frame parse(Http2Endpoint connection, byte[] b) {
		return Frame.read(connection.getChannel(), b);
	}
}
