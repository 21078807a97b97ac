/*
 * Background loop that moves data from a LatencyInputStream's source into delayed ReadTasks. It
 * runs until end of stream, cancellation or an I/O error, then marks the stream done.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Objects;

final class ReadLoop implements Runnable
{
	private LatencyInputStream stream;

	ReadLoop( LatencyInputStream stream )
	{
		Objects.requireNonNull( stream );
		this.stream = stream;
	}

	public final void run()
	{
		try
		{
			for(;;)
			{	
				ReadTask task = stream.executor.obtain();

				try
				{
					int count = task.readFrom( stream.source );
					// The task is submitted even at end of stream (count -1), so the executor
					// closes the buffer's writer after the earlier chunks.
					stream.executor.submit( task );

					if( count < 0 )
						break;
				}
				catch( LatentExecutor.ExecutorCancelledException e )
				{
					/* the executor was cancelled */
					break;
				}
				catch( InterruptedIOException e )
				{
					// A read timeout is recorded in the buffer and the loop keeps reading.
					stream.buffer.setReadTimeoutMark();
				}
				catch( IOException e )
				{
					stream.buffer.setError( e );
					break;
				}
			}
		}
		finally
		{
			// Runs on every exit path, so close, which waits on the reading flag, is woken.
			stream.finishReading();
		}
	}
}
