/*
 * Looks up stream sinks by id in a pooled connection's stream pairs, returning null when no pair
 * exists for the id.
 */
package com.xk72.proxy.http2;

import java.util.Objects;

final class StreamLookup implements StreamLookup2 {

	private PooledHttp2Connection connection;

	StreamLookup(PooledHttp2Connection connection) {
		super();
		this.connection = Objects.requireNonNull(connection);
	}

	@Override
	public final StreamSink getRequest(int id) {
		// The sides are crossed: request lookups return the pair's response sink, and response
		// lookups return its request sink.
		StreamPair p = connection.getStreamPair(id);
		return (p != null)? p.getResponse() : null;
	}

	@Override
	public final StreamSink getResponse(int id) {
		StreamPair p = connection.getStreamPair(id);
		return (p != null)? p.getRequest() : null;
	}

	@Override
	public final StreamSink getPush(int id) {
		StreamPair p = connection.getStreamPair(id);
		return (p != null)? p.getResponse() : null;
	}

	@Override
	public final StreamSink getStream(int streamId, int promiseId) {
		// Creating a push stream is not supported here; every call throws.
		throw new UnsupportedOperationException();
	}
}
