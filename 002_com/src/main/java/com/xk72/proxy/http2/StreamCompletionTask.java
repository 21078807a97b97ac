/*
 * Finishes a remote stream exchange, then drops its entry from the pooled connection's stream
 * pairs.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyChannel;
import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

final class StreamCompletionTask extends Http2RemoteConnection {

	private int index;
	private PooledHttp2Connection connection;

	StreamCompletionTask(PooledHttp2Connection connection, ProxyChannel channel, ProxyEvent event, boolean closeAfterTx, Http2InputStream requestStream, Http2OutputStream responseStream,
			int index)
	{
		super(channel, event, closeAfterTx, requestStream, responseStream, null);

		this.index = index;
		this.connection = Objects.requireNonNull(connection);
	}

	@Override
	public final void finish() {
		super.finish();

		// Under the streamPairs lock, removes this index, raises acceptedStreamId to at least it
		// (3 becomes 5 for index 5; 7 stays 7), and wakes every thread waiting on the map.
		synchronized(connection.streamPairs) {
			connection.streamPairs.remove(Integer.valueOf(index));
			if (index > connection.acceptedStreamId) {
				connection.acceptedStreamId = index;
			}

			connection.streamPairs.notifyAll();
		}
	}
}
