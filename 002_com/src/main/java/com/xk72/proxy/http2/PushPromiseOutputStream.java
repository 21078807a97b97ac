package com.xk72.proxy.http2;

/**
 * Specialized output stream for outgoing pushes to clients. This overrides {@link #prepareBody(byte[])}
 */
final class PushPromiseOutputStream extends Http2OutputStream {

	private final int promisedStreamId;
	private final Http2Endpoint promiseEndpoint;

	PushPromiseOutputStream(StreamIdSet registry, int psId, int promisedStreamId, Http2InputStream exchange, Http2Endpoint dest, Http2Endpoint promiseEndpoint) {
		super(registry, psId, exchange, dest);

		this.promisedStreamId = promisedStreamId;
		this.promiseEndpoint = promiseEndpoint; // where to send the promise
	}

	@Override
	public final void finishBody() {
		// don't send anything for pushes
		if (state == State.COMPLETE) {
			return;
		}

		markComplete();
	}

	@Override
	protected final Frame.Type frameType() {
		return Frame.Type.PUSH_PROMISE;
	}

	@Override
	protected final int streamIdForFrame() {
		return promisedStreamId;
	}

	@Override
	protected final Http2Endpoint getEndpointForFrames() {
		return promiseEndpoint;
	}

	/**
	 * The body of a PUSH_PROMISE has to include the associated stream id
	 */
	@Override
	protected final byte[] prepareBody(byte[] encoded) {
		byte[] retVal = new byte[4 + encoded.length];

		Frame.writeStreamId(retVal, 0, getStreamId());
		System.arraycopy(encoded, 0, retVal, 4, encoded.length);
		return retVal;
	}

	@Override
	public final void write(byte b[], int offset, int length) {
		throw new IllegalStateException("Push promise requests can't have bodies");
	}
}
