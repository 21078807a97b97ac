/*
 * Holds the external DNS resolver settings: an enabled flag, whether only selected locations
 * apply, the resolver address and a location pattern list. Only changes to enabled notify property
 * listeners.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExternalDNSResolverConfiguration extends AbstractConfiguration {
    private boolean enabled;

    private boolean selectedLocations;

    private String externalResolverAddress;

    private LocationPatternConfiguration locations = new LocationPatternConfiguration();

    private final Long ttl = null;

    private final Long negativeTtl = null;

    /**
     * Written by hand so that each change fires an "enabled" event carrying the old and new value;
     * the other fields get plain Lombok setters that fire nothing.
     */
    public void setEnabled(final boolean enabled) {
        final boolean enabledOld = this.enabled;
        this.enabled = enabled;
        firePropertyChange("enabled", enabledOld, enabled);
    }
}
