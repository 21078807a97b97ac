package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A named throttling configuration.
 * 
 */
@EqualsAndHashCode(callSuper = true, of = { "name" })
@Data
public class NamedThrottlingConfiguration extends ThrottlingConfiguration {

	private String name;

	public NamedThrottlingConfiguration() {
	}

	public NamedThrottlingConfiguration(final String name, final double downstreamKbps, final double upstreamKbps, final int downstreamPercent,
			final int upstreamPercent, final int latencyMs, final int packetLossPercent) {
		super(downstreamKbps, upstreamKbps, downstreamPercent, upstreamPercent, latencyMs, packetLossPercent);
		this.name = name;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Shows only the name, which may be null.
		return getName();
	}

	// Compares every throttling field and ignores the name. config must be non-null. Doubles are
	// compared by bit pattern, so NaN matches NaN, but 0.0 does not match -0.0.
	public final boolean sameThrottling(final ThrottlingConfiguration config) {
		if (Double.doubleToLongBits(downstreamKbps) != Double.doubleToLongBits(config.downstreamKbps)) {
			return false;
		}
		if (Double.doubleToLongBits(upstreamKbps) != Double.doubleToLongBits(config.upstreamKbps)) {
			return false;
		}
		if (latencyMs != config.latencyMs) {
			return false;
		}
		if (packetLossPercent != config.packetLossPercent) {
			return false;
		}
		if (chunkPercent != config.chunkPercent) {
			return false;
		}
		if (chunkKb != config.chunkKb) {
			return false;
		}
		if (latencyPercent != config.latencyPercent) {
			return false;
		}
		if (downstreamBurstPercent != config.downstreamBurstPercent) {
			return false;
		}
		if (upstreamBurstPercent != config.upstreamBurstPercent) {
			return false;
		}
		if (downstreamPercent != config.downstreamPercent) {
			return false;
		}
		if (upstreamPercent != config.upstreamPercent) {
			return false;
		}

		return true;
	}

}
