/*
 * A throttling entry that pairs a Location with an enabled flag. The no-argument constructor
 * delegates to the full one, and clone delegates to copy.
 */
package com.solsavo.config;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public final class ThrottleHost implements LocationMatch {
    private Location location;
    private boolean enabled = true;

    public ThrottleHost() {
        // Starts with a null location and enabled set to true.
        this(null, true);
    }
    
    public ThrottleHost(final Location location, final boolean enabled){
        this.location = location;
        this.enabled = enabled;
    }
    
    @Override
	public Object clone() {
		return copy();
	}
    
    @Override
    public ThrottleHost copy() {
        try {
            // Object.clone copies the fields shallowly, so the copy shares the same Location
            // instance. If cloning is refused, copy returns null.
            return (ThrottleHost) super.clone();
        } catch (final CloneNotSupportedException cloneNotSupportedException) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ThrottlingConfiguration.ThrottleHost(location=" + getLocation() + ", enabled=" + isEnabled() + ")";
    }
}
