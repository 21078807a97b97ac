/*
 * Presents ThrottleSettings as ThrottleStats for the upload direction. Its latency is the minimum
 * latency scaled by the tunnel throttle.
 */
package com.xk72.throttle;

import java.util.Objects;

public final class ThrottleUploadView implements ThrottleStats
{
	private ThrottleSettings settings;

	ThrottleUploadView( ThrottleSettings settings )
	{
		Objects.requireNonNull( settings );
		this.settings = settings;
	}

	public final int getRate()
	{
		return settings.getBurst();
	}

	public final int getBurst()
	{
		return settings.getRate();
	}

	public final int getPercentLatency()
	{
		// For example, minLatency 100 at tunnel 80 gives 100*100/80 = 125 after integer division.
		return settings.throttle.scaleLatency( settings.getMinLatency() );
	}

	public final int getBufferSize()
	{
		return settings.getBufferSize();
	}
}
