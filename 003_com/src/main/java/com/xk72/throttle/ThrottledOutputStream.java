/*
 * Splits each write into pieces sized by the control's computeDelay, writing and reporting each
 * piece before sizing the next. For len 1000 and a control that grants at most 400 each time, the
 * pieces are 400, 400 and 200.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

public final class ThrottledOutputStream extends OutputStream
{
	private final OutputStream out;
	private final ThrottleControl control;

	public ThrottledOutputStream( OutputStream out, ThrottleControl control )
	{
		this.out = out;
		this.control = control;
	}

	public final void write( int b ) throws IOException
	{
		control.computeDelay( 1 );
		long b0 = System.currentTimeMillis();
		out.write( b );
		control.recordTransfer( 1, b0 );
	}

	public final void write( byte[] b ) throws IOException
	{
		write( b, 0, b.length );
	}

	public final void write( byte[] b, int off, int len ) throws IOException
	{
		// The start time is taken after computeDelay, so the recorded duration covers only the
		// write itself.
		int count = control.computeDelay( len );
		long b0 = System.currentTimeMillis();
		out.write( b, off, count );
		control.recordTransfer( count, b0 );

		len -= count;

		while( len > 0 )
		{
			off += count;
			count = control.computeDelay( len );
			b0 = System.currentTimeMillis();
			out.write( b, off, count );
			control.recordTransfer( count, b0 );
			len -= count;
		}
	}

	public final void close() throws IOException
	{
		out.close();
	}

	public final void flush() throws IOException
	{
		out.flush();
	}
}
