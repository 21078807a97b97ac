/*
 * Runs the FrameHandler work for a pooled HTTP/2 connection and closes that connection afterwards,
 * whether the work returns or throws.
 */
package com.xk72.proxy.http2;

import java.io.IOException;
import java.util.Objects;

final class PooledConnectionTask extends FrameHandler
{
	private PooledHttp2Connection connection;

	/**
	 * Closes the given {@link PooledHttp2Connection} once the handler has finished running.
	 */
	PooledConnectionTask(PooledHttp2Connection connection, String config,
			Http2Endpoint peer, Http2Endpoint client, StreamLookup2 requestStreams,
			FrameParser factory)
	{
		super(config, false, peer, client, requestStreams, factory);

		this.connection = Objects.requireNonNull(connection);
	}

	@Override
	public final void run()
	{
		try {
			super.run();
		}
		finally {
			// A close failure is only logged at debug level, so it cannot replace an exception
			// thrown by super.run().
			try {
				connection.close();
			}
			catch (IOException e) {
				PooledHttp2Connection.log.debug("Error closing pooled HTTP/2 connection", e);
			}
		}
	}
}
