package com.xk72.throttle;

/**
 * Limits applied to a throttled connection.
 */
public interface ThrottleLimits {
	public int getChunkSize();
	public int getWindowSize();
	/**
	 * ProfileLimits reads these from its profile on every call.
	 */
	public int getTransferDelay();
	public int getMaxPending();
}
