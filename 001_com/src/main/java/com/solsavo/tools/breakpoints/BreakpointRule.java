/*
 * A location-matching rule that records whether traffic matching a Location should stop on the
 * request, the response, or both, and whether the rule is active. Lombok @Data supplies the
 * accessors, while equality, hashing, text form and copying are written by hand over the same five
 * fields. copy is a shallow field-for-field clone, so a copy refers to the same Location object as
 * the original.
 */
package com.solsavo.tools.breakpoints;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

import lombok.Data;

@Data
public class BreakpointRule implements LocationMatch {
	private Location location;
	private String scheme;
	private boolean request;
	private boolean response;
	private boolean enabled = true;

	public BreakpointRule() {
		
	}
	
	/**
	 * With only a location given, there is no scheme restriction and both the request and response
	 * flags are set.
	 */
	public BreakpointRule(Location location) {
		this.location = location;
		scheme = null;
		request = true;
		response = true;
	}

	@Override
	public Object clone() {
		return copy();
	}

	@Override
	public final LocationMatch copy() {
		try {
			// Object.clone copies the fields shallowly; if cloning is refused, the catch returns
			// null rather than throwing.
			return (BreakpointRule) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof BreakpointRule)) {
			return false;
		}
		BreakpointRule other = (BreakpointRule) o;
		if (isRequest() != other.isRequest()) {
			return false;
		}
		if (isResponse() != other.isResponse()) {
			return false;
		}
		if (isEnabled() != other.isEnabled()) {
			return false;
		}
		Location thisLocation = getLocation();
		Location otherLocation = other.getLocation();
		if (thisLocation == null ? otherLocation != null : !thisLocation.equals(otherLocation)) {
			return false;
		}
		String thisScheme = getScheme();
		String otherScheme = other.getScheme();
		if (thisScheme == null ? otherScheme != null : !thisScheme.equals(otherScheme)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Lombok-style hash with multiplier 59, booleans as 79 or 97, and nulls as 43, over the
		// same fields equals compares, so equal rules hash alike; with all three flags true,
		// ((59+79)*59+79)*59+79 gives 485118 before location and scheme are mixed in.
		int result = ((59 + (isRequest() ? 79 : 97)) * 59 + (isResponse() ? 79 : 97)) * 59 + (isEnabled() ? 79 : 97);
		Location thisLocation = getLocation();
		result = result * 59 + (thisLocation == null ? 43 : thisLocation.hashCode());
		String thisScheme = getScheme();
		return result * 59 + (thisScheme == null ? 43 : thisScheme.hashCode());
	}

	@Override
	public String toString() {
		return "BreakpointsTool.BreakpointsConfiguration.Breakpoint(location=" + getLocation() + ", scheme=" + getScheme()
				+ ", request=" + isRequest() + ", response=" + isResponse() + ", enabled=" + isEnabled() + ")";
	}
}
