/*
 * Rate control for the throttled streams. computeDelay gives how many bytes to move now, and
 * recordTransfer reports the bytes moved and their start time.
 */
package com.xk72.throttle;

public interface ThrottleControl
{
	void setSettings( ThrottleStats stats );

	int computeDelay( int count );

	void recordTransfer( int which, long was ) throws ProxyAbortIOException;

	void setEnabled( boolean yesNo );

	void reset();
}
