/*
 * Location tool that reads and edits the SSL proxying host list in the proxy configuration. Each
 * location is reduced to its host pattern before lookup. Selecting adds or re-enables a pattern,
 * and deselecting removes an exact match. Whenever the list changes, the proxy configuration is
 * reapplied and saved, and the method returns true.
 */
package com.solsavo.ssl;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProxyConfiguration;
import com.solsavo.tools.spi.LocationSelectingTool;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;

public final class SslLocationSelector implements LocationSelectingTool {

    @Override
    public final String getName() {
        return "SSL Proxying";
    }

    @Override
    public final boolean isSelectedLocation(final Location location) {
        ProxyConfiguration proxyConfiguration;
        proxyConfiguration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
        // A non-null match among the configured SSL location patterns means the location is
        // selected.
        if (HostMatcher.findMatch(location.toHostPattern(), proxyConfiguration.getSslLocations().getLocationPatterns(), true) != null) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean selectLocation(final Location location) {
        ProxyConfiguration proxyConfiguration;
        proxyConfiguration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
        boolean dirty;
        dirty = false;
        Location patternLocation;
        patternLocation = location.toHostPattern();
        // The pattern is cloned before its protocol is cleared, so the change applies to a copy
        // and the stored pattern carries no protocol.
        patternLocation = patternLocation.clone();
        patternLocation.setProtocol(null);
        LocationMatch existing;
        existing = HostMatcher.findMatch(patternLocation, proxyConfiguration.getSslLocations().getLocationPatterns(), false);
        // If there is no match, a new pattern is added. A disabled match equal to the new pattern
        // is re-enabled. A disabled match that differs is left disabled, and a new pattern is
        // added beside it. An enabled match changes nothing, and the method returns false.
        if (existing == null) {
            final LocationMatch locationMatch;
            locationMatch = new DefaultLocationMatch(patternLocation);
            proxyConfiguration.getSslLocations().addLocationPattern(locationMatch);
            dirty = true;
        } else if (!existing.isEnabled()) {
            if ((existing.getLocation() != null) && existing.getLocation().equals(patternLocation)) {
                existing.setEnabled(true);
            } else {
                final LocationMatch locationMatch;
                locationMatch = new DefaultLocationMatch(patternLocation);
                proxyConfiguration.getSslLocations().addLocationPattern(locationMatch);
            }
            dirty = true;
        }
        // The configuration is applied to the running proxy and then saved, and only when
        // something changed.
        if (dirty) {
            CharlesContext.getInstance().getProxyManager().applyProxyConfiguration();
            CharlesContext.getInstance().saveConfig();
            return true;
        }
        return false;
    }

    @Override
    public final boolean deselectLocation(final Location location) {
        final ProxyConfiguration proxyConfiguration;
        proxyConfiguration = CharlesContext.getInstance().getConfiguration().getProxyConfiguration();
        boolean dirty;
        dirty = false;
        final LocationMatch locationMatch;
        // When no pattern matches exactly, nothing changes and false is returned.
        locationMatch = HostMatcher.findExactMatch(location.toHostPattern(), proxyConfiguration.getSslLocations().getLocationPatterns());
        if (locationMatch != null) {
            proxyConfiguration.getSslLocations().removePattern(locationMatch);
            CharlesContext.getInstance().getProxyManager().applyProxyConfiguration();
            CharlesContext.getInstance().saveConfig();
            dirty = true;
        }
        if (dirty) {
            CharlesContext.getInstance().getProxyManager().applyProxyConfiguration();
            CharlesContext.getInstance().saveConfig();
            return true;
        }
        return false;
    }

    @Override
    public final void activatePreferSelectedHosts() {
    }

}
