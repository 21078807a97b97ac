/*
 * Holds external DNS resolver settings: an enabled flag that reports its changes, a resolver
 * address, a host list of locations with a selectedLocations flag, and two TTL values that can
 * only be read.
 */
package com.solsavo.config;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Data
@EqualsAndHashCode(
        callSuper = true
)
public class ExternalDNSResolverConfiguration extends AbstractConfiguration {

    private boolean enabled;
    private boolean selectedLocations;
    private String externalResolverAddress;
    private HostList locations;
    /**
     * With the setter suppressed, ttl and negativeTtl have no public way to change and start null.
     */
    @Getter
    @Setter(AccessLevel.NONE)
    private Long ttl;
    @Getter
    @Setter(AccessLevel.NONE)
    private Long negativeTtl;

    {
        // Gives locations an empty HostList, so it is non-null from construction.
        locations = new HostList();
    }

    /**
     * Replaces the generated setter so the old and new values both reach firePropertyChange after
     * the field is updated.
     */
    public void setEnabled(boolean enabled) {
        boolean oldEnabled = this.enabled;
        this.enabled = enabled;
        firePropertyChange("enabled", oldEnabled, enabled);
    }

}
