/*
 * Holds one chunk read from a source stream and, when the executor runs it, writes that chunk into
 * a pipe. A negative count from readFrom marks end of stream, and running the task then closes the
 * pipe's writer instead.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InputStream;

import com.xk72.proxy.io.PipeInputStream;

final class ReadTask extends ThrottleTask<ReadTask> implements SizedTask {
	private final PipeInputStream pipe;
	private final byte[] chunk = new byte[28960];
	private int count = 0;
	
	ReadTask(PipeInputStream pipe) {
		this.pipe = pipe;
	}
	
	@Override
	public final int getSize() {
		return this.chunk.length;
	}
	
	/**
	 * The chunk array is final, so nothing is released and the size reported to the executor stays
	 * the chunk length.
	 */
	@Override
	public final void clearBuffer() {
	}
	
	public final int readFrom(InputStream in) throws IOException {
		this.count = in.read(this.chunk);
		return this.count;
	}
	
	@Override
	public final void execute() throws LatentExecutor.FatalException {
		if (this.count < 0) {
			this.pipe.closeWriter();
		}
		else if (this.count > 0) {
			try {
				this.pipe.write(this.chunk, 0, this.count);
			}
			catch (IOException ex) {
				throw new LatentExecutor.FatalException(ex);
			}
		}
	}
}
