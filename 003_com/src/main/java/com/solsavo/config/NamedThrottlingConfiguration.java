/*
 * Adds a name to a ThrottlingConfiguration. Equality and hash code cover the superclass part plus
 * name, and toString returns only the name, so the object appears as its name wherever it is shown
 * as text. sameThrottling compares only the throttling values and ignores the name, so two presets
 * with different names but equal settings match.
 */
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

	// Fields not passed here keep their superclass defaults, such as 100 for reliability and 10
	// for reliabilityBlocksize.
	public NamedThrottlingConfiguration(final String name, final double bandwidthDown, final double bandwidthUp, final int utilisationDown,
			final int utilisationUp, final int latency, final int mtu) {
		super(bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
		this.name = name;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Returns null when no name has been set, because getName is returned unchanged.
		return getName();
	}

	public final boolean sameThrottling(final ThrottlingConfiguration config) {
		// Doubles are compared by bit pattern, as Double.equals does: NaN matches NaN, while 0.0
		// and -0.0 differ.
		if (Double.doubleToLongBits(bandwidthDown) != Double.doubleToLongBits(config.bandwidthDown)) {
			return false;
		}
		if (Double.doubleToLongBits(bandwidthUp) != Double.doubleToLongBits(config.bandwidthUp)) {
			return false;
		}
		if (latency != config.latency) {
			return false;
		}
		if (mtu != config.mtu) {
			return false;
		}
		if (reliability != config.reliability) {
			return false;
		}
		if (reliabilityBlocksize != config.reliabilityBlocksize) {
			return false;
		}
		if (stability != config.stability) {
			return false;
		}
		if (lowQuality != config.lowQuality) {
			return false;
		}
		if (highQuality != config.highQuality) {
			return false;
		}
		if (utilisationDown != config.utilisationDown) {
			return false;
		}
		if (utilisationUp != config.utilisationUp) {
			return false;
		}

		return true;
	}

}
