package com.solsavo.config;

public final class ThrottlePreset extends NamedThrottlingConfiguration {

	public ThrottlePreset(
		String name,
		double downstreamKbps,
		double upstreamKbps,
		int downstreamPercent,
		int upstreamPercent,
		int latencyMs,
		int chunkKb) {
		super(name, downstreamKbps, upstreamKbps, downstreamPercent, upstreamPercent, latencyMs, chunkKb);
	}

	/**
	 * Uses one rate both ways, with 100 percent and a chunk of 1500. For example, ("x", 256, 40)
	 * gives 256 kbps each way and 40 ms.
	 */
	public ThrottlePreset(String name, double kbps, int latencyMs) {
		super(name, kbps, kbps, 100, 100, latencyMs, 1500);
	}
}
