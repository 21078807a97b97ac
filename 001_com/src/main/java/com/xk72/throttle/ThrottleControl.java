/*
 * Declares methods for setting limits, reserving bytes, delaying a chunk, turning throttling on or
 * off and resetting; it has no behavior of its own.
 */
package com.xk72.throttle;

public interface ThrottleControl {
	public void setLimits(ThrottleLimits limits);
	
	int reserve(int bytes);

	void delay(int chunkSize, long delay) throws ProxyAbortIOException;
	
	// Enable or disable throttling
	void setActive(boolean active);
	
	void reset();
}
