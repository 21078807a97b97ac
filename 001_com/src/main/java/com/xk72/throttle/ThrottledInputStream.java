package com.xk72.throttle;

import java.io.IOException;
import java.io.InputStream;

import lombok.Generated;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.io.PipeInputStream;

public final class ThrottledInputStream extends InputStream {
	final InputStream source;
	final @NonNull LatentExecutor<ReadTask> executor;
	final PipeInputStream buffer = new PipeInputStream();
	private volatile boolean reading = true;
	private final ReadLoop readLoop = new ReadLoop(this);
	
	public ThrottledInputStream(Throttle throttle, InputStream source) {
		this.source = source;
		this.executor = new LatentExecutor<ReadTask>(throttle, () -> new ReadTask(this.buffer));
		
		BackgroundExecutor.execute(this.readLoop);
	}
	
	@Override
	public final int read() throws IOException {
		return this.buffer.read();
	}
	
	@Override
	public final int read(byte[] b) throws IOException {
		return this.read(b, 0, b.length);
	}
	
	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		return this.buffer.read(b, off, len);
	}

	@Override
	public final int available() {
		return this.buffer.available();
	}
	
	@Override
	public final void close() throws IOException {
		try {
			this.source.close();
			try {
				synchronized (this) {
					while (this.reading) {
						wait();
					}
				}
				this.executor.awaitIdle();
			}
			catch (InterruptedException iex) {
				Thread.currentThread().interrupt();
			}
		}
		finally {
			this.executor.cancel();
			this.buffer.closeWriter();
		}
	}

	@Override
	public final boolean markSupported() {
		return false;
	}
	
	final synchronized void stopReading() {
		this.reading = false;
		notifyAll();
	}
	
	@Generated
	public final boolean isReading() {
		return this.reading;
	}
}
