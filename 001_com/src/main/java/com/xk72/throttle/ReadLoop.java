/*
 * Background loop that reads chunks from the owner's source into pooled ReadTasks and submits them
 * to the owner's executor. It ends at end of stream, on cancellation or on a read error, and
 * always tells the owner that reading stopped.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InterruptedIOException;

final class ReadLoop implements Runnable {
	private ThrottledInputStream owner;
	
	ReadLoop(ThrottledInputStream owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		try {
			do {
				final ReadTask task = this.owner.executor.obtain();
				try {
					final int count = task.readFrom(this.owner.source);
					
					this.owner.executor.submit(task);
					
					// The end-of-stream task is submitted before breaking out, so running it
					// closes the pipe writer after all earlier chunks.
					if (count < 0) {
						break;
					}
				}
				catch (LatentExecutor.ExecutorCancelledException ex) {
					break;
				}
				catch (InterruptedIOException iex) {
					// A read timeout is marked on the buffer, and the loop keeps reading.
					this.owner.buffer.setReadTimeoutMark();
				}
				catch (IOException ex) {
					this.owner.buffer.setWriteException(ex);
					break;
				}
			}
			while (true);
		}
		finally {
			this.owner.stopReading();
		}
	}
}
