/*
 * Presents a ThrottleProfile as ThrottleLimits, reading each value from the profile on every call;
 * the profile's packet size serves as the chunk size.
 */
package com.xk72.throttle;

public final class ProfileLimits implements ThrottleLimits {
	private ThrottleProfile profile;
	
	ProfileLimits(ThrottleProfile profile) {
		this.profile = profile;
	}
	
	@Override
	public final int getChunkSize() {
		return this.profile.getPacketSize();
	}
	
	@Override
	public final int getWindowSize() {
		return this.profile.getWindowSize();
	}
	
	@Override
	public final int getTransferDelay() {
		// The delay is not cached: each call asks the profile's session source, passing the
		// profile's jitter.
		return this.profile.sessionSource.computeDelay(this.profile.getJitter());
	}
	
	@Override
	public final int getMaxPending() {
		return this.profile.getMaxPending();
	}
}
