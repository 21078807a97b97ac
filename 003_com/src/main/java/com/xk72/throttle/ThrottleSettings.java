/*
 * Immutable bundle of throttle settings with Lombok getters. It is tied to the TunnelThrottle
 * whose current value scales latency. asUpload and asDownload give direction views over this same
 * object.
 */
package com.xk72.throttle;

import lombok.AccessLevel;
import lombok.Getter;

@Getter
public final class ThrottleSettings
{
	/**
	 * No getter is generated; the views read this field directly within the package.
	 */
	@Getter( AccessLevel.NONE )
	final TunnelThrottle throttle;
	private final int minLatency;
	private final int maxLatency;
	private final int lossPercent;
	private final int burst;
	private final int rate;
	private final int bufferSize;

	public ThrottleSettings( TunnelThrottle throttle, int minLatency, int maxLatency, int lossPercent, int burst, int rate, int bufferSize )
	{
		this.throttle = throttle;
		this.minLatency = minLatency;
		this.maxLatency = maxLatency;
		this.lossPercent = lossPercent;
		this.burst = burst;
		this.rate = rate;
		this.bufferSize = bufferSize;
	}

	public final ThrottleUploadView asUpload()
	{
		return new ThrottleUploadView( this );
	}

	public final ThrottleDownloadView asDownload()
	{
		return new ThrottleDownloadView( this );
	}
}
