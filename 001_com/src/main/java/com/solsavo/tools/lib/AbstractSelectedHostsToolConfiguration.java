/*
 * Configuration for tools that run either on all hosts or only on a list of location patterns.
 * selectLocation and deselectLocation edit the shared LocationPatterns in place and then call
 * setLocations, which fires a "locations" property change so that listeners learn of the edit. The
 * deprecated setEnabled and setMode translate an older three-state mode into toolEnabled and
 * useSelectedLocations.
 */
package com.solsavo.tools.lib;

import com.solsavo.config.Configuration;
import com.solsavo.config.LocationPatterns;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.LocationMatchUtils;

import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractSelectedHostsToolConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {
	private LocationPatterns locations = new LocationPatterns();
	private boolean useSelectedLocations;

	@Override
	public void init(Configuration configuration) {
		super.init(configuration);
		
		// Runs after super.init and calls reset on the existing pattern object rather than
		// replacing it.
		locations.reset();
	}
	
	public boolean selectLocation(Location target) {
		LocationPatterns hosts = getLocations();
		
		// If no entry matches, a new entry for target is appended. A disabled match equal to
		// target is re-enabled, while a disabled wider pattern is kept and a new exact entry is
		// added. An enabled match returns false and fires nothing.
		LocationMatch match = LocationMatchUtils.findMatch(target, hosts.getEntries(), false);
		if (match == null) {
			hosts.add(new DefaultLocationMatch(target));
			setLocations(hosts);
			
			return true;
		}
		
		if (!match.isEnabled()) {
			if (match.getLocation() != null && match.getLocation().equals(target)) {
				match.setEnabled(true);
			} else {
				hosts.add(new DefaultLocationMatch(target));
			}
			
			setLocations(hosts);
			
			return true;
		} else {
			return false;
		}
	}
	
	public boolean deselectLocation(Location location) {
		LocationPatterns hosts = getLocations();
		
		// Only the first matching entry is removed, which may be a wider pattern; other matching
		// entries stay.
		LocationMatch match = LocationMatchUtils.findFirstMatch(location, hosts.getEntries());
		if (match != null) {
			hosts.remove(match);
			setLocations(hosts);
			
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Maps the old single flag onto modes: turning on picks mode 2 when a non-empty host list exists,
	 * otherwise mode 1; turning off picks mode 0.
	 */
	@Override
	@Deprecated
	public void setEnabled(boolean enabled) {
		// Acts only on a change of state: if enabled is true and the tool is off, a list with two
		// entries leads to mode 2. Calling it with the current state leaves useSelectedLocations
		// untouched.
		if (enabled && !isToolEnabled()) {
			if (locations == null || locations.getEntries().isEmpty()) {
				setMode(1);
			} else {
				setMode(2);
			}
		} else if (!enabled && isToolEnabled()) {
			setMode(0);
		}
	}

	@Deprecated
	public void setSelectedHosts(boolean selectedHosts) {
		setUseSelectedLocations(selectedHosts);
	}

	@Override
	public Collection<? extends LocationMatch> getUsedLocations() {
		return locations.getEntries();
	}

	public void setLocations(LocationPatterns hosts) {
		this.locations = hosts;
		// The old value is passed as null; selectLocation and deselectLocation rely on this call
		// to announce their in-place edits.
		firePropertyChange("locations", null, hosts);
	}
	
	@Deprecated
	public LocationPatterns getHosts() {
		return locations;
	}

	/** 0 = off, 1 = on for all hosts, 2 = on for selected hosts only */
	@Deprecated
	public void setMode(int mode) {
		// Any value other than 0, 1 or 2 falls through every case and changes neither flag.
		switch (mode) {
		case 0:
			setToolEnabled(false);
			useSelectedLocations = false;
			break;
		case 1:
			setToolEnabled(true);
			useSelectedLocations = false;
			break;
		case 2:
			setToolEnabled(true);
			useSelectedLocations = true;
			break;
		}
	}
}
