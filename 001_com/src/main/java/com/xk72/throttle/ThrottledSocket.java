/*
 * Socket whose streams are wrapped lazily on first request. Output passes through a
 * LatencyOutputStream and then a ThrottledOutput using the output limits. Input is read in the
 * background by a ThrottledInputStream and exposed through an InputStreamWrapper inside a
 * ThrottledInput using the input limits. Each getter builds its chain once and returns the same
 * object afterwards.
 */
package com.xk72.throttle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

import com.xk72.io.InputStreamWrapper;
import com.xk72.proxy.InterfaceBindingSocket;

public final class ThrottledSocket extends InterfaceBindingSocket {
	private final Throttle throttle;
	private final ThrottleControl inputLimits, outputLimits;
	private ThrottledOutput throttledOut;
	private ThrottledInput throttledIn;
	private ThrottledInputStream inputStream;
	
	public ThrottledSocket(InetAddress localAddr, int localPort, Throttle throttle, ThrottleControl inputLimits, ThrottleControl outputLimits) throws IOException {
		super(localAddr, localPort);
		this.throttle = throttle;
		this.inputLimits = inputLimits;
		this.outputLimits = outputLimits;
	}
	
	@Override
	public final OutputStream getOutputStream() throws IOException {
		if (this.throttledOut == null) {
			this.throttledOut = new ThrottledOutput(new LatencyOutputStream(this.throttle, super.getOutputStream()), this.outputLimits);
		}
		
		return this.throttledOut;
	}
	
	@Override
	public final InputStream getInputStream() throws IOException {
		if (this.throttledIn == null) {
			this.inputStream = new ThrottledInputStream(this.throttle, super.getInputStream());
			this.throttledIn = new ThrottledInput(new InputStreamWrapper(this.inputStream), this.inputLimits);
		}
		
		return this.throttledIn;
	}
	
	public final boolean isDrained() {
		// Returns true when no input stream has been requested yet or its background read loop is
		// still running. It returns false only after that loop has stopped.
		if (this.throttledIn == null || this.inputStream.isReading()) {
			return true;
		}
		
		return false;
	}
}
