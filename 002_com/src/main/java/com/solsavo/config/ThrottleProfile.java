/*
 * A named throttle preset whose second constructor applies one rate to both directions.
 */
package com.solsavo.config;

public final class ThrottleProfile extends ThrottlePreset {
	public ThrottleProfile(String name, double downstreamBPS, double upstreamBPS, int downstreamUtilization1000000,
			int upstreamUtilization1000000, int utilizationLatency, int downstreamMTU) {
		super(name, downstreamBPS, upstreamBPS, downstreamUtilization1000000, upstreamUtilization1000000,
				utilizationLatency, downstreamMTU);
	}

	public ThrottleProfile(String name, double downstreamAndUpstreamBPS, int utilizationLatency) {
		// Example: ("x", 512000, 50) equals the full form with 512000, 512000, 100, 100, 50, 1500.
		super(name, downstreamAndUpstreamBPS, downstreamAndUpstreamBPS, 100, 100, utilizationLatency, 1500);
	}
}
