package com.xk72.throttle;

/**
 * Defines a shared resource for throttling network streams.
 */
public interface Throttle {
	/**
	 * Callers in this package treat a delay of zero or less from getDelay as no throttling and
	 * skip the queue.
	 */
	long getCapacity();
	
	/**
	 * Enables or disables the throttle according to the specified
	 * value. 
	 */
	void setEnabled(boolean enabled);
	
	/**
	 * Sets the rate limit.
	 */
	void setRate(int rate);
	
	/**
	 * Returns the amount of delay in milliseconds at which data should be transferred.
	 * 
	 * @return the delay amount in milliseconds
	 */
	long getDelay();
}
