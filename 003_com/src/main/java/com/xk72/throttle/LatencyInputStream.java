/*
 * Delays incoming data. A background ReadLoop, started in the constructor, reads chunks from the
 * source into ReadTasks and submits them to a LatentExecutor. After the policy's wait, the
 * executor writes each chunk into a pipe buffer that every read call drains. The reading flag and
 * finishReading let close wait until the loop has stopped.
 */
package com.xk72.throttle;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.io.PipeInputStream;

import java.io.IOException;
import java.io.InputStream;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public final class LatencyInputStream extends InputStream
{
	final InputStream source;
	final @NonNull LatentExecutor<ReadTask> executor;
	@Getter
	private volatile boolean reading = true;
	final PipeInputStream buffer = new PipeInputStream();

	private final ReadLoop reader = new ReadLoop( this );

	public LatencyInputStream( DelayPolicy throttle, InputStream source )
	{
		this.source = source;

		// Each new ReadTask writes into this stream's buffer. That field is set by its initialiser
		// before the constructor body runs.
		this.executor = new LatentExecutor<>( throttle, () -> new ReadTask( buffer ) );

		/* begin reading */
		BackgroundExecutor.execute( reader );
	}

	public final int read() throws IOException
	{
		return buffer.read();
	}

	public final int read( byte[] b ) throws IOException
	{
		return buffer.read( b, 0, b.length );
	}

	public final int read(byte[] b, int off, int len) throws IOException
	{
		return buffer.read( b, off, len );
	}

	public final int available()
	{
		return buffer.available();
	}

	public final void close() throws IOException
	{
		try
		{
			// The source is closed before waiting so that a ReadLoop blocked in read can end and
			// call finishReading. Otherwise the wait below would depend on more data arriving.
			source.close();

			try
			{
				synchronized( this )
				{
					while( reading )
					{
						wait();
					}
				}

				/* wait for pending write before closing the output */
				executor.awaitIdle();
			}
			catch( InterruptedException e )
			{
				Thread.currentThread().interrupt();
			}
		}
		finally
		{
			// This runs even if closing fails or is interrupted. Cancelling stops the executor's
			// run loop, and closing the writer marks the end of data for the buffer.
			executor.cancel();
			buffer.closeWriter();
		}
	}

	public final boolean markSupported()
	{
		return false;
	}

	/**
	 * ReadLoop calls this on exit; notifyAll wakes close, which waits on this stream's monitor.
	 */
	final synchronized void finishReading()
	{
		this.reading = false;
		notifyAll();
	}
}
