/*
 * Resolves stream sinks from the handler's active streams: request and push lookups both use
 * getStreamSink, response lookups use getResponseSink.
 */
package com.xk72.proxy.http2;

import java.util.Objects;

/**
 * {@link StreamLookup2} adapter backed by the active streams of an {@link Http2ProxyHandler}.
 */
final class StreamSinkAccessor implements StreamLookup2 {

	private Http2ProxyHandler handler;

	StreamSinkAccessor(Http2ProxyHandler handler) {
		super();
		this.handler = Objects.requireNonNull(handler);
	}

	@Override
	public final StreamSink getRequest(int id) {
		return handler.activeStreams.getStreamSink(id);
	}

	@Override
	public final StreamSink getResponse(int id) {
		return handler.activeStreams.getResponseSink(id);
	}

	@Override
	public final StreamSink getPush(int id) {
		return handler.activeStreams.getStreamSink(id);
	}

	@Override
	public final StreamSink getStream(int streamId, int promiseId) {
		// Creates the pushed stream and registers it before the lookup, because
		// getResponseSink(promiseId) can only find a stream already added to the active streams.
		StreamHandler ph = handler.createPushStream(streamId, promiseId);
		handler.activeStreams.add(ph);
		return handler.activeStreams.getResponseSink(promiseId);
	}
}
