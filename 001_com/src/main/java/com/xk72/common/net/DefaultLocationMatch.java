/*
 * A LocationMatch enabled by default; Lombok's @Data supplies accessors, equals, hashCode and
 * toString, and clone and copy both return one shallow copy.
 */
package com.xk72.common.net;

import lombok.Data;

@Data
public final class DefaultLocationMatch implements LocationMatch {

	private Location location;
	private boolean enabled = true;

	public DefaultLocationMatch() {
	}

	public DefaultLocationMatch(final Location location) {
		this.location = location;
	}

	public DefaultLocationMatch(final Location location, final boolean enabled) {
		this.location = location;
		this.enabled = enabled;
	}

	private DefaultLocationMatch duplicate() {
		try {
			// Object.clone copies fields only, so the copy shares its Location instance with the
			// original.
			return (DefaultLocationMatch) super.clone();
		} catch (final CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public final Object clone() {
		return duplicate();
	}

	@Override
	public final LocationMatch copy() {
		return duplicate();
	}
}
