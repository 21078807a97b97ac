/*
 * Holds the external DNS resolver settings as a Lombok data bean: an enabled switch, a
 * selectedLocations flag, a resolver address and a location list.
 */
package com.solsavo.config;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Setter;

@Data
@EqualsAndHashCode(callSuper=true)
public class ExternalDNSResolverConfiguration extends AbstractConfiguration {

	private boolean enabled;
	private boolean selectedLocations;

	private String externalResolverAddress;

	private LocationList locations = new LocationList();

	/** Read-only; nothing in this class assigns it. */
	@Setter(AccessLevel.NONE)
	private Long ttl;
	/** Read-only; nothing in this class assigns it. */
	@Setter(AccessLevel.NONE)
	private Long negativeTtl;

	/**
	 * Because this setter is written by hand, Lombok does not generate one, so every change to
	 * enabled fires a property change with the old and new values.
	 */
	public void setEnabled(final boolean enabled) {
		final boolean oldValue = this.enabled;
		this.enabled = enabled;
		firePropertyChange("enabled", oldValue, enabled);
	}

}
