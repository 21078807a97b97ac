package com.solsavo.config;

public final class ThrottlePreset extends NamedThrottlingConfiguration {

	public ThrottlePreset(
		String name,
		double bandwidthDown,
		double bandwidthUp,
		int utilisationDown,
		int utilisationUp,
		int latency,
		int mtu) {
		super(name, bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
	}

	/**
	 * Uses one rate both ways, with 100 percent and an MTU of 1500. For example, ("x", 256, 40)
	 * gives 256 kbps each way and 40 ms.
	 */
	public ThrottlePreset(String name, double kbps, int latency) {
		super(name, kbps, kbps, 100, 100, latency, 1500);
	}
}
