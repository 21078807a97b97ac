/*
 * Holds a location with an enabled flag, with accessors, equals and hashCode generated by Lombok;
 * clone and copy both use Object.clone, so their copies share the same Location instance.
 */
package com.xk72.common.net;

import lombok.Data;

@Data
public final class DefaultLocationMatch implements LocationMatch {

	public DefaultLocationMatch() {
	}

	public DefaultLocationMatch(Location location) {
		this.location = location;
	}

	public DefaultLocationMatch(Location location, boolean enabled) {
		this.location = location;
		this.enabled = enabled;
	}

	private Location location;
	/**
	 * Defaults to true, so the no-argument and location-only constructors yield enabled matches.
	 */
	private boolean enabled = true;

	private DefaultLocationMatch duplicate() {
		try {
			final DefaultLocationMatch clone = (DefaultLocationMatch) super.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public Object clone() {
		return duplicate();
	}

	@Override
	public LocationMatch copy() {
		return duplicate();
	}
}
