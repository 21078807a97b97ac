package com.xk72.proxy.http2;

/**
 * {@link StreamSink} backed by an {@link Http2InputStream}. Routes decoded frames into the exchange
 * and mirrors window updates into the paired output stream.
 */
final class ExchangeStreamSink implements StreamSink {

	private final Http2InputStream exchange;
	private final Http2OutputStream stream;
	private volatile Http2InputStream responseExchange;

	public ExchangeStreamSink(Http2InputStream exchange, Http2OutputStream stream) {
		this.exchange = exchange;
		this.stream = stream;
	}

	/**
	 * Late-bound link to the response exchange. Used by {@link #openStream(int, Http2Endpoint.EndpointType)} to
	 * decide whether the peer's RST_STREAM should be forwarded.
	 */
	final void setResponseExchange(Http2InputStream responseExchange) {
		this.responseExchange = responseExchange;
	}

	@Override
	public final void writeHeaders(Http2Fields fields, boolean endStream) {
		exchange.receiveHeaders(fields, endStream);
	}

	@Override
	public final void writeFrame(Frame frame) {
		exchange.receiveFrame(frame);
	}

	@Override
	public final void resetStream(int windowDelta) {
		stream.consumeWindow(windowDelta);
		exchange.sendWindowUpdate(windowDelta);
	}

	@Override
	public final void openStream(int errorCode, Http2Endpoint.EndpointType sender) {
		boolean fromPeer = exchange.getEndpoint().getEndpointType() == sender;
		exchange.recordReset(errorCode, sender);

		// only resets from this exchange's endpoint type are forwarded
		if (!fromPeer) {
			return;
		}
		// forward unless this stream is complete and the response exchange has ended normally
		if((stream.state == Http2OutputStream.State.COMPLETE)? responseExchange == null || responseExchange.getTermination().getMode() != StreamTermination.Mode.ENDED : true)
		{
			stream.forwardPeerReset(errorCode);
		}
	}

	@Override
	public final void flush() {
		exchange.truncate();
	}
}
