/*
 * One chunk read from the source and written into the pipe buffer when the executor runs it. A
 * negative count marks end of stream.
 */
package com.xk72.throttle;

import com.xk72.proxy.io.PipeInputStream;

import java.io.IOException;
import java.io.InputStream;

final class ReadTask extends LatentTask<ReadTask> implements Sizeable
{
	private final PipeInputStream target;
	private final byte[] chunk = new byte[ 28960 ];
	private int count = 0;

	ReadTask( PipeInputStream target )
	{
		this.target = target;
	}

	public final int size()
	{
		// The cost is the fixed chunk capacity whatever count is, so the executor's budget counts
		// each queued read as 28960.
		return chunk.length;
	}

	public final void clear()
	{
		/* nothing to clear here! */
	}

	public final int readFrom( InputStream stream ) throws IOException
	{
		// Count may be less than the chunk, zero, or -1 at end of stream; execute uses it to
		// choose its action.
		return (this.count = stream.read( chunk ));
	}

	public final void execute() throws LatentExecutor.FatalException
	{
		if( count < 0 )
		{
			/* indicate we're done sending */
			target.closeWriter();
		}
		else if( count > 0 )
		{
			try
			{
				target.write( chunk, 0, count );
			}
			catch( RuntimeException e )
			{
				// Wrapping the failure makes the executor cancel itself, so later submits fail.
				throw new LatentExecutor.FatalException( e );
			}
		}
	}
}
