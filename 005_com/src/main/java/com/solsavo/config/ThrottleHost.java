package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationEntry;

import lombok.Data;

/**
 * A representation of a host to throttle, along with whether
 * it's enabled or not.
 */
@Data
public final class ThrottleHost implements LocationEntry {
	/**
	 * The location is null when built through the no-argument constructor.
	 */
	private Location location;
	private boolean enabled = true;

	/**
	 * Constructor
	 */
	public ThrottleHost() {
		// A new entry has no location yet and starts enabled.
		this(null, true);
	}

	/**
	 * Constructor
	 * @param location the location
	 * @param enabled whether it is enabled
	 */
	public ThrottleHost(Location location, boolean enabled) {
		this.location = location;
		this.enabled = enabled;
	}

	/**
	 * @return a copy of this instance
	 */
	public ThrottleHost copy() {
		// Object.clone makes a shallow copy, so the copy shares the same Location instance.
		try {
			return (ThrottleHost) super.clone();
		} catch (final CloneNotSupportedException e) {
			// Returns null when cloning is refused, and clone() and duplicate() pass that null on.
			return null;
		}
	}

	@Override
	public String toString() {
		// Written out by hand so the fixed "ThrottlingConfiguration.ThrottleHost" prefix is
		// printed.
		return "ThrottlingConfiguration.ThrottleHost(location=" + getLocation() + ", enabled=" + isEnabled() + ")";
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public LocationEntry duplicate() {
		return copy();
	}
}
