/*
 * Socket whose streams are layered to simulate network conditions. Output passes through rate
 * throttling, then a latency delay, before the socket. Input is delayed by a background
 * LatencyInputStream, then counted, then throttled. Both directions share one DelayPolicy; output
 * uses downstreamControl and input uses upstreamControl. Each stream is built on first request and
 * reused afterwards.
 */
package com.xk72.throttle;

import com.xk72.proxy.FallbackBindSocket;
import com.xk72.stream.CountingInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public final class ThrottledSocket extends FallbackBindSocket
{
	private final DelayPolicy throttle;
	private final ThrottleControl upstreamControl;
	private final ThrottleControl downstreamControl;

	private ThrottledOutputStream outputStream;
	private ThrottledInputStream inputStream;
	private LatencyInputStream reader;

	/**
	* 	Initializes a new socket whose input and output streams are
	* 	wrapped with latency and throttling streams.
	*/
	public ThrottledSocket(InetAddress remoteAddress, int remotePort, DelayPolicy throttle, ThrottleControl upstreamControl, ThrottleControl downstreamControl) throws IOException
	{
		super( remoteAddress, remotePort );
		this.throttle = throttle;
		this.upstreamControl = upstreamControl;
		this.downstreamControl = downstreamControl;
	}

	public final OutputStream getOutputStream() throws IOException
	{
		if( outputStream == null )
		{
			// Order matters: the throttle sizes writes first, then LatencyOutputStream delays them
			// before they reach the socket.
			outputStream = new ThrottledOutputStream( new LatencyOutputStream( throttle, super.getOutputStream() ), downstreamControl );
		}
		return outputStream;
	}

	public final InputStream getInputStream() throws IOException
	{
		if( inputStream == null )
		{
			// Creating the LatencyInputStream starts its background reader at once.
			reader = new LatencyInputStream( throttle, super.getInputStream() );
			inputStream = new ThrottledInputStream( new CountingInputStream( reader ), upstreamControl );
		}
		return inputStream;
	}

	public final boolean isReadable()
	{
		// Once the background reader has stopped, through end of stream, error or cancellation,
		// the socket reports itself not readable. Before input is first requested, it always
		// reports readable.
		if( inputStream != null && !reader.isReading() )
			return false;

		return true;
	}
}
