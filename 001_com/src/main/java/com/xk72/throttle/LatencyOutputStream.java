package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Delays writes by the throttle's current delay and keeps them in order through a single executor
 * queue.
 */
public final class LatencyOutputStream extends OutputStream {
	private final OutputStream out;
	private final LatentExecutor<WriteTask> executor;
	private boolean flushPending = false;
	
	public LatencyOutputStream(Throttle throttle, OutputStream out) {
		this.out = out;
		this.executor = new LatentExecutor<WriteTask>(throttle, () -> new WriteTask(this.out));
	}
	
	// If a task can't be obtained then the delay is 0 so bypass anything involving tasks
	@Override
	public final void write(int b) throws IOException {
		// Any write re-arms flush, so the next flush is passed on.
		this.flushPending = false;
		
		final WriteTask task;
		if ((task = this.executor.tryObtain()) == null) {
			this.out.write(b);
			return;
		}
		
		task.requestWrite(b);
		try {
			this.executor.submit(task);
		}
		catch (LatentExecutor.ExecutorCancelledException ex) {
			// When an earlier delayed write failed, its error arrives here as the cause.
			throw new IOException(ex.getCause());
		}
	}

	@Override
	public final void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}
	
	// If a task can't be obtained then the delay is 0 so bypass anything involving tasks
	@Override
	public final void write(byte[] b, int off, int len) throws IOException {
		this.flushPending = false;
		
		final WriteTask task;
		if ((task = this.executor.tryObtain()) == null) {
			this.out.write(b, off, len);
			return;
		}
		
		task.requestWrite(b, off, len);
		try {
			this.executor.submit(task);
		}
		catch (LatentExecutor.ExecutorCancelledException ex) {
			throw new IOException(ex.getCause());
		}
	}
	
	// Repeated flushes with no write in between are only issued once
	@Override
	public final void flush() throws IOException {
		if (this.flushPending) {
			return;
		}
		
		this.flushPending = true;
		
		final WriteTask task;
		if ((task = this.executor.tryObtain()) == null) {
			this.out.flush();
			return;
		}
		
		task.requestFlush();
		try {
			this.executor.submit(task);
		}
		catch (LatentExecutor.ExecutorCancelledException ex) {
			throw new IOException(ex.getCause());
		}
	}
	
	@Override
	public final void close() throws IOException {
		try {
			// Queued writes are drained before the executor is cancelled and the stream closed. An
			// interrupt ends the wait, and anything still queued is then dropped.
			this.executor.awaitIdle();
		}
		catch (InterruptedException ex) {
		}
		this.executor.cancel();
		this.out.close();
	}
}
