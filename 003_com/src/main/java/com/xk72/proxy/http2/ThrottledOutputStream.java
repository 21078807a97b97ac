/*
 * Sends headers as its parent does, but first waits on the pooled connection's awaitStreamId with
 * the reserve amount and afterwards calls setMaxStreamId with the release amount.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.Fields;
import com.xk72.proxy.io.FieldsAndCount;

import java.io.IOException;

final class ThrottledOutputStream extends Http2OutputStream {
	private int reserveAmount;
	private int releaseAmount;
	private PooledHttp2Connection limiter;

	ThrottledOutputStream(PooledHttp2Connection limiter, StreamIdTracker registry, int streamId, Http2InputStream parentStream, Http2Endpoint endpoint, int reserveAmount, int releaseAmount) {
		super(registry, streamId, parentStream, endpoint);
		this.reserveAmount = reserveAmount;
		this.releaseAmount = releaseAmount;
		this.limiter = limiter;
	}

	@Override
	public final FieldsAndCount writeFields(Fields fields, boolean requestComplete) throws IOException {
		limiter.awaitStreamId(reserveAmount);
		try {
			return super.writeFields(fields, requestComplete);
		} finally {
			// Runs in finally, so the release amount is applied even when sending the headers
			// throws.
			limiter.setMaxStreamId(releaseAmount);
		}
	}
}
