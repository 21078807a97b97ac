/*
 * Pairs a location with an on/off flag. Lombok supplies accessors and equality, and copy, clone
 * and duplicate all return a shallow copy made by Object.clone.
 */
package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.ToggleableLocation;

import lombok.Data;

@Data
public final class ThrottleHost implements ToggleableLocation {
	private Location location;
	private boolean enabled = true;

	public ThrottleHost() {
		// The default is a null location with the flag enabled.
		this(null, true);
	}

	public ThrottleHost(Location l, boolean enabled) {
		location = l;
		this.enabled = enabled;
	}

	// Shallow copy; the location instance is shared with the original.
	public final ThrottleHost copy() {
		// If cloning is refused, the exception is swallowed and null is returned, so callers of
		// copy, clone and duplicate can receive null.
		try {
			return (ThrottleHost) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public final String toString() {
		return "ThrottlingConfiguration.ThrottleHost(location=" + getLocation() + ", enabled=" + isEnabled() + ")";
	}

	@Override
	public final Object clone() {
		return copy();
	}

	@Override
	public final ToggleableLocation duplicate() {
		return copy();
	}
}
