/*
 * Policy the latency executors consult; getWait is used as the milliseconds a queued task waits
 * before it runs.
 */
package com.xk72.throttle;

public interface DelayPolicy
{
	public abstract long getDelay();

	public abstract void setPaused( boolean paused );

	public abstract void setLimit( int limit );

	public long getWait();
}
