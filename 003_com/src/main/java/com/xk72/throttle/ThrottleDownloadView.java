/*
 * Presents ThrottleSettings as ThrottleStats for the download direction. Its latency is the
 * maximum latency scaled by the tunnel throttle.
 */
package com.xk72.throttle;

import java.util.Objects;

public final class ThrottleDownloadView implements ThrottleStats
{
	private ThrottleSettings settings;

	ThrottleDownloadView( ThrottleSettings settings )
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
		// scaleLatency divides by the current tunnel percentage, so at tunnel 50 a maxLatency of
		// 200 reads as 400.
		return settings.throttle.scaleLatency( settings.getMaxLatency() );
	}

	public final int getBufferSize()
	{
		return settings.getBufferSize();
	}
}
