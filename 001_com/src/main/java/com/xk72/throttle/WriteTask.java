/*
 * Records one flush, single-byte write or buffer write requested of a LatencyOutputStream and
 * replays it on the wrapped stream when the executor runs it. An IOException becomes a
 * FatalException, which cancels the executor.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.OutputStream;

final class WriteTask extends ThrottleTask<WriteTask> implements SizedTask {
	private final OutputStream out;
	private LatencyOutputStream.Action action;
	private int value;
	private byte[] buffer;
	
	WriteTask(OutputStream out) {
		this.out = out;
	}
	
	@Override
	public final int getSize() {
		// A task with no buffer counts as one byte in the executor's memory accounting.
		if (this.buffer == null) {
			return 1;
		}
		return this.buffer.length;
	}
	
	@Override
	public final void clearBuffer() {
		// Dropping the buffer lets recycle keep the task at size 1; the next buffer write
		// allocates a new array.
		this.buffer = null;
	}
	
	@Override
	public final void execute() throws LatentExecutor.FatalException {
		try {
			switch (this.action) {
				case FLUSH:
					this.out.flush();
					break;
					
				case BYTE:
					this.out.write(this.value);
					break;
					
				case BUFFER:
					this.out.write(this.buffer, 0, this.value);
					break;
			}
		}
		catch (IOException ex) {
			throw new LatentExecutor.FatalException(ex);
		}
	}
	
	public final void requestFlush() {
		this.action = LatencyOutputStream.Action.FLUSH;
	}
	
	public final void requestWrite(int b) {
		this.action = LatencyOutputStream.Action.BYTE;
		this.value = b;
	}
	
	public final void requestWrite(byte[] b, int off, int len) {
		this.action = LatencyOutputStream.Action.BUFFER;
		// For buffer writes, value holds the byte count, since the reused buffer may be longer
		// than the data.
		this.value = len;
		
		// The buffer is reused when it is large enough: a 100-byte write after a 4096-byte one
		// copies into the first 100 bytes of the existing array.
		if (this.buffer == null || this.buffer.length < len) {
			this.buffer = new byte[len];
		}
		
		System.arraycopy(b, off, this.buffer, 0, len);
	}
}
