/*
 * Configuration for tools that are enabled either for all locations or only for selected ones. It
 * holds a list of location patterns and a scope flag, and init drops incomplete patterns.
 * selectLocation and deselectLocation change the list in place and then pass it back through
 * setLocations so that a "locations" property change fires. The deprecated setMode and setEnabled
 * map the modes 0, 1 and 2 onto toolEnabled and useSelectedLocations, and the nested Serialization
 * binds the three stored properties.
 */
package com.solsavo.tools.lib;

import com.solsavo.config.Configuration;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.config.LocationPatternConfigurationSerializer;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import java.util.Collection;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.eclipse.jdt.annotation.NonNull;

@Data
@EqualsAndHashCode(callSuper = true)
public abstract class AbstractSelectedHostsToolConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

  /**
   * Starts empty and is replaced as a whole by setLocations.
   */
  private LocationPatternConfiguration locations = new LocationPatternConfiguration();

  private boolean useSelectedLocations;

  /**
   * Initialize the tool configuration and drop incomplete location patterns.
   *
   * @param configContext The configuration context
   */
  @Override
  public void init(final Configuration configContext) {
    super.init(configContext);
    locations.removeIncomplete();
  }

  /**
   * Returns true when e was not yet covered by an enabled pattern. With no match, a new pattern
   * for e is added. A disabled pattern for exactly e is re-enabled, while a disabled pattern that
   * matches e but has a different location is left as it is and a new pattern for e is added. With
   * an enabled match, nothing changes and false is returned.
   */
  public boolean selectLocation(final Location e) {
    boolean newSelection = false;
    final LocationPatternConfiguration locations = getLocations();
    LocationMatch selectedMatch = HostMatcher.findMatch(e, locations.getLocationPatterns(), false);
    if (selectedMatch == null) {
      // new selection
      newSelection = true;
      selectedMatch = new DefaultLocationMatch(e);
      locations.addLocationPattern(selectedMatch);
      // The same object is set again only so that the property change fires, with null given as
      // the old value.
      setLocations(locations);
    } else if (!selectedMatch.isEnabled()) {
      // re-check unchecked selection
      newSelection = true;
      if (selectedMatch.getLocation() != null && selectedMatch.getLocation().equals(e)) {
        selectedMatch.setEnabled(true);
      } else {
        locations.addLocationPattern(new DefaultLocationMatch(e));
      }
      setLocations(locations);
    }

    return newSelection;
  }

  /**
   * Removes the pattern found for e, if any; returns whether one was removed.
   */
  public boolean deselectLocation(final Location e) {
    final LocationPatternConfiguration locations = getLocations();
    // This uses findExactMatch, unlike the findMatch in selectLocation, so a location covered only
    // by some other matching pattern removes nothing and returns false.
    final LocationMatch selectedLocation = HostMatcher.findExactMatch(e, locations.getLocationPatterns());
    if (selectedLocation != null) {
      locations.removePattern(selectedLocation);
      setLocations(locations);
    }

    return selectedLocation != null;
  }

  @Override
  @Deprecated
  public void setEnabled(final boolean enabled) {
    // Enabling a disabled tool chooses mode 2 while locations is non-null, as it is by default,
    // and mode 1 only when it is null. Requests that match the current state do nothing.
    if (enabled && !isToolEnabled()) {
      if (locations == null) {
        // currently disabled - is enabled
        setMode(1);
      } else {
        setMode(2);
      }
    } else if (!enabled && isToolEnabled()) {
      // currently enabled - is disabled
      setMode(0);
    }
  }

  @Deprecated
  public void setSelectedHosts(final boolean selectedHosts) {
    setUseSelectedLocations(selectedHosts);
  }

  @Override
  public Collection<? extends LocationMatch> getUsedLocations() {
    return locations.getLocationPatterns();
  }

  public void setLocations(final LocationPatternConfiguration locations) {
    this.locations = locations;
    firePropertyChange("locations", null, locations);
  }

  @Deprecated
  public LocationPatternConfiguration getHosts() {
    return locations;
  }

  /**
   * Mode 0 disables the tool, 1 enables it for all locations, 2 enables it for the selected locations.
   */
  @Deprecated
  public void setMode(final int mode) {
    // Unknown modes are ignored. The flag is assigned directly here, so the generated setter is
    // not called.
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
      default:
        break;
    }
  }

  public static abstract class Serialization<T extends AbstractSelectedHostsToolConfiguration> extends AbstractEnabledToolConfiguration.Serialization<T> {

    @Override
    public void configure(
      @NonNull final PropertyBinder binder,
      @NonNull final String parentPropertyName,
      @NonNull final T bean,
      @NonNull final SerializationContext registry) {

      // These names are the serialized property keys; the locations object is written through its
      // own serializer.
      binder.bindObject("locations", LocationPatternConfigurationSerializer::new, bean::getLocations, bean::setLocations);
      binder.bindBoolean("toolEnabled", bean::isToolEnabled, bean::setToolEnabled);
      binder.bindBoolean("useSelectedLocations", bean::isUseSelectedLocations, bean::setUseSelectedLocations);
    }

  }
}
