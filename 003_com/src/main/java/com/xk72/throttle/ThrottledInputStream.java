/*
 * Throttles reads through a ThrottleControl. Each read first takes one byte from the source and
 * reports it. It then asks computeDelay how many more bytes to read and reports those too. Mark,
 * reset, skip, available and close pass straight to the source, and unwrap exposes it.
 */
package com.xk72.throttle;

import com.xk72.stream.Unwrappable;

import java.io.IOException;
import java.io.InputStream;

public final class ThrottledInputStream extends InputStream implements Unwrappable
{
	private final InputStream source;
	private final ThrottleControl control;

	public ThrottledInputStream( InputStream in, ThrottleControl control )
	{
		this.source = in;
		this.control = control;
	}

	public final InputStream unwrap()
	{
		return source;
	}

	public final int read() throws IOException
	{
		long b0 = System.currentTimeMillis();
		int c;
		if( ( c = source.read() ) == -1 )
			return c;
		control.recordTransfer( 1, b0 );
		control.computeDelay( 1 );
		return c;
	}

	public final int read( byte[] b ) throws IOException
	{
		return read( b, 0, b.length );
	}

	public final int read( byte[] b, int off, int len ) throws IOException
	{
		if (len < 0) throw new IndexOutOfBoundsException();
		if (len == 0) return len;

		if (len == 1)
		{
			int c;
			if( ( c = read() ) < 0 )
				return c;
			b[ off ] = (byte)c;
			return 1;
		}

		long b0 = System.currentTimeMillis();
		int c;
		// One byte is read first, so the call blocks only until some data exists. The control then
		// sizes the rest of the request.
		if( ( c = source.read() ) < 0 )
			return c;

		control.recordTransfer( 1, b0 );

		b[ off ] = (byte)c;

		int x = control.computeDelay( len );
		// The control may grant the whole request, but one slot is already filled. For len 10
		// granted 10, x becomes 9 and the bulk read fills b[off+1] through b[off+9].
		if( x == len )
		{
			/* one byte is already in the buffer */
			x--;
		}

		// Returning here avoids blocking for more data once a byte has already been delivered.
		if( source.available() == 0 )
		{
			return 1;
		}

		b0 = System.currentTimeMillis();

		c = x == 0 ? 0 : source.read( b, off + 1, x );
		// End of stream after the first byte still reports that one byte.
		if( c < 0 )
			return 1;

		control.recordTransfer( c, b0 );
		
		return c + 1;
	}

	public final boolean markSupported()
	{
		return source.markSupported();
	}

	public final void mark( int readlimit )
	{
		source.mark( readlimit );
	}

	public final int available() throws IOException
	{
		return source.available();
	}

	public final void close() throws IOException
	{
		source.close();
	}

	public final void reset() throws IOException
	{
		source.reset();
	}

	public final long skip( long n ) throws IOException
	{
		return source.skip( n );
	}
}
