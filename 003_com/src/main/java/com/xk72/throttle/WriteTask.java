/*
 * One deferred write, flush or single byte for LatencyOutputStream, run later against the sink.
 * Across reuse from the executor pool the buffer only grows. clear drops it when the pool budget
 * needs room, and size reports its length as the task's cost.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

final class WriteTask extends LatentTask<WriteTask> implements Sizeable
{
	private final OutputStream target;
	private LatencyOutputStream.Action action;
	private int count;
	private byte[] buffer;

	WriteTask( OutputStream target )
	{
		this.target = target;
	}

	public final int size()
	{
		// The cost is the buffer capacity, not count; a task without a buffer counts as 1.
		return buffer == null ? 1 : buffer.length;
	}

	public final void clear()
	{
		this.buffer = null;
	}

	public final void execute() throws LatentExecutor.FatalException
	{
		try
		{
			switch( action )
			{
				case FLUSH:
				{
					target.flush();
					break;
				}

				case BYTE:
				{
					target.write( count );
					break;
				}

				case BUFFER:
				{
					target.write( buffer, 0, count );
					break;
				}
			}
		}
		catch( IOException e )
		{
			// Wrapping the IOException cancels the executor, and LatencyOutputStream rethrows it
			// on its next call.
			throw new LatentExecutor.FatalException( e );
		} 
	}

	public final void setFlush()
	{
		action = LatencyOutputStream.Action.FLUSH;
	}

	public final void setByte( int b )
	{
		this.action = LatencyOutputStream.Action.BYTE;
		// For BYTE tasks, count holds the byte value itself.
		this.count = b;
	}

	public final void setBuffer( byte[] b, int off, int len )
	{
		this.action = LatencyOutputStream.Action.BUFFER;
		this.count = len;

		/* make a complete copy of the buffer to write later */
		if( buffer == null || buffer.length < len )
		{
			// A new buffer is allocated only when none is held or it is too small. A pooled
			// 4096-byte buffer serves a 100-byte write, with count 100.
			buffer = new byte[ len ];
		}
		System.arraycopy( b, off, buffer, 0, len );
	}
}
