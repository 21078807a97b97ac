/*
 * Holds a fixed set of throttling parameters plus the session source used to compute transfer
 * delays; Lombok generates a getter for each int field. The profile can create a session for
 * itself or a ProfileLimits view that reads these values on every call.
 */
package com.xk72.throttle;

import lombok.Getter;

public final class ThrottleProfile {
	/**
	 * Package-private with no getter; ProfileLimits reaches it directly.
	 */
	final SessionSource sessionSource;
	private final @Getter int latency;
	private final @Getter int jitter;
	private final @Getter int bandwidth;
	private final @Getter int packetSize;
	private final @Getter int windowSize;
	private final @Getter int maxPending;
	
	public ThrottleProfile(SessionSource sessionSource, int latency, int jitter, int bandwidth, int packetSize, int windowSize, int maxPending) {
		this.sessionSource = sessionSource;
		this.latency = latency;
		this.jitter = jitter;
		this.bandwidth = bandwidth;
		this.packetSize = packetSize;
		this.windowSize = windowSize;
		this.maxPending = maxPending;
	}
	
	public final ThrottleSession createSession() {
		return new ThrottleSession(this);
	}
	
	public final ProfileLimits asLimits() {
		return new ProfileLimits(this);
	}
}
