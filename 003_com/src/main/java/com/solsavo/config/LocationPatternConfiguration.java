package com.solsavo.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

import com.xk72.common.net.LocationMatch;

/**
 * Contains a list of location pattern configuration instances.
 * 
 */
@Data
@Slf4j
public class LocationPatternConfiguration {
	private @NonNull List<LocationMatch> locationPatterns;

	public LocationPatternConfiguration() {
		locationPatterns = new ArrayList<>();
	}

	/**
	 * Keeps the caller's list without copying it, so changes through either reference are shared.
	 * The list must accept add and remove.
	 */
	public LocationPatternConfiguration(@NonNull List<com.xk72.common.net.LocationMatch> items) {
		locationPatterns = items;
	}

	/**
	 * Drops null entries and entries with no location. Removal goes through the iterator, so the
	 * loop does not throw ConcurrentModificationException.
	 */
	public final void removeIncomplete() {
		final Iterator<com.xk72.common.net.LocationMatch> iterator = locationPatterns.iterator();

		while (iterator.hasNext()) {
			final com.xk72.common.net.LocationMatch item = iterator.next();

			if (item == null || item.getLocation() == null) {
				iterator.remove();
			}
		}
	}

	/**
	 * Adds a location.
	 * 
	 * @param item
	 *            to add
	 * @return self
	 */
	public final LocationPatternConfiguration addLocationPattern(final com.xk72.common.net.LocationMatch item) {
		locationPatterns.add(item);

		return this;
	}

	/**
	 * Returns true if at least one enabled pattern exists.
	 * 
	 * @return true/false
	 */
	public final boolean hasEnabledPattern() {
		// A null entry throws NullPointerException here. removeIncomplete clears those first.
		for (final com.xk72.common.net.LocationMatch item : locationPatterns) {
			if (item.isEnabled()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns true if the given location pattern is contained within the
	 * configuration
	 * 
	 * @param item
	 *            to test
	 * @return true when this location pattern exists inside the list
	 */
	public final boolean containsPattern(final com.xk72.common.net.LocationMatch item) {
		// Matching uses LocationMatch.equals, not identity.
		return locationPatterns.contains(item);
	}

	/**
	 * Creates a copy of the location patterns configuration
	 * 
	 * @return new instance
	 */
	public final LocationPatternConfiguration copy() {
		// Deep copy: each entry is copied with item.copy(), so editing the copy leaves this list
		// untouched. A null entry would throw.
		final LocationPatternConfiguration copy = new LocationPatternConfiguration();

		for (final com.xk72.common.net.LocationMatch item : locationPatterns) {
			copy.getLocationPatterns().add(item.copy());
		}

		return copy;
	}

	/**
	 * Deletes the given pattern
	 * 
	 * @param selectedPattern
	 *            to remove
	 * @return true when an instance was removed
	 */
	public final boolean removePattern(final LocationMatch selectedPattern) {
		// Removes only the first equal entry.
		return locationPatterns.remove(selectedPattern);
	}
}
