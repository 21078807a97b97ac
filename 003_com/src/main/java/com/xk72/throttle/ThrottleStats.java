/*
 * Read-only figures a throttle control takes through setSettings.
 */
package com.xk72.throttle;

public interface ThrottleStats
{
	public int getRate();

	public int getBurst();

	public int getPercentLatency();
	public int getBufferSize();
}
