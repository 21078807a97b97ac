/*
 * Reads the next frame from an endpoint's transport for a proxy handler. It returns null without
 * reading when markKeepOpen(true) succeeds and the flow-control stream count is zero or less.
 */
package com.xk72.proxy.http2;

import java.io.IOException;

final class FrameReader implements FrameSource {
	private Http2ProxyHandler connection;

	FrameReader(Http2ProxyHandler connection) {
		this.connection = connection;
	}

	@Override
	public final Frame readFrame(Http2Endpoint endpoint, byte[] header) throws IOException {
		try {
			if (connection.connection.markKeepOpen(true) && connection.flowControl.getStreamCount() <= 0) {
				return null;
			}
			return Frame.readFrame(
					endpoint.getTransport(), header);
		} finally {
			// The keep-open mark is cleared in every case, whether the read returns a frame,
			// returns null or throws.
			connection.connection.clearKeepOpen();
		}
	}
}
