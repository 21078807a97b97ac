/*
 * Delays outgoing data through a LatentExecutor. Each write or flush asks the executor for a task.
 * Null means nothing is queued and no wait applies, so the call goes straight to the sink.
 * Otherwise the data is copied into a task and queued. A failure in an earlier queued task
 * surfaces as an IOException on a later call. close waits for the queue to drain before cancelling
 * and closing the sink.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

/**
* 	Output stream whose writes are delayed through a {@link LatentExecutor}
* 	while the policy asks for a wait.
*/
public final class LatencyOutputStream extends OutputStream
{
	private final OutputStream sink;
	private final LatentExecutor<WriteTask> executor;
	/**
	 * Set by flush and cleared by every write, so a second flush with no write in between is
	 * skipped.
	 */
	private boolean flushPending = false;

	public LatencyOutputStream( DelayPolicy throttle, OutputStream destination )
	{
		this.sink = destination;
		this.executor = new LatentExecutor<>( throttle, () -> new WriteTask( sink ) );
	}

	public final void write( int b ) throws IOException
	{
		this.flushPending = false;

		final WriteTask task;
		// Null means the executor is idle and the policy asks for no wait. The byte can then go
		// straight to the sink without overtaking anything queued ahead of it.
		if( (task = executor.tryObtain()) == null )
		{
			sink.write( b );
			return;
		}

		task.setByte( b );

		try
		{
			executor.submit( task );
		}
		catch( LatentExecutor.ExecutorCancelledException e )
		{
			// An earlier queued task failed; its cause, the sink's IOException, is rethrown here
			// on a later call.
			throw new IOException( e.getCause() );
		}
	}

	public final void write( byte[] b ) throws IOException
	{
		write( b, 0, b.length );
	}

	public final void write( byte[] b, int off, int len ) throws IOException
	{
		this.flushPending = false;

		final WriteTask task;
		if( (task = executor.tryObtain()) == null )
		{
			sink.write( b, off, len );
			return;
		}

		// The task keeps its own copy of the bytes, so the caller may reuse b as soon as this
		// returns.
		task.setBuffer( b, off, len );

		try
		{
			executor.submit( task );
		}
		catch( LatentExecutor.ExecutorCancelledException e )
		{
			throw new IOException( e.getCause() );
		}
	}

	public final void flush() throws IOException
	{
		if( flushPending )
			return;
		this.flushPending = true;

		final WriteTask task;
		if( (task = executor.tryObtain()) == null )
		{
			sink.flush();
			return;
		}

		task.setFlush();

		try
		{
			executor.submit( task );
		}
		catch( LatentExecutor.ExecutorCancelledException e )
		{
			throw new IOException( e.getCause() );
		}
	}

	public final void close() throws IOException
	{
		try
		{
			// Waits until the worker has run the queued tasks, so queued bytes reach the sink
			// before it is closed.
			executor.awaitIdle();
		}
		catch( InterruptedException e )
		{
			Thread.currentThread().interrupt();
		}

		executor.cancel();

		sink.close();
	}

	/**
	 * What a queued WriteTask does when it runs.
	 */
	enum Action
	{
		BYTE, BUFFER, FLUSH
	}
}
