/*
 * Extends the filter tool with a set of selected locations that can restrict where it applies.
 * Selecting or deselecting a location changes the configuration, re-runs update() and saves. In
 * selected-hosts mode the tool only counts as enabled while at least one pattern is enabled.
 * Filters in subclasses can call matchesSelectedLocation() to decide whether an event is in scope.
 */
package com.solsavo.tools;

import com.solsavo.CharlesContext;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.solsavo.tools.spi.LocationSelectingTool;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;
import com.xk72.proxy.ProxyEvent;

public abstract class AbstractLocationSelectingTool extends AbstractFilterTool implements LocationSelectingTool {
    public AbstractLocationSelectingTool(String name) {
        super(name);
        // One listener instance is registered twice: for the configuration's "locations" property
        // and for this tool's entry in the global tool configuration, keyed by the tool name.
        SelectedHostsChangeListener listener = new SelectedHostsChangeListener(this);
        AbstractSelectedHostsToolConfiguration cfg = (AbstractSelectedHostsToolConfiguration) getConfiguration();
        cfg.addPropertyChangeListener("locations", listener);

        CharlesContext.getInstance().getConfiguration().getToolConfiguration().addPropertyChangeListener(getName(), listener);
    }

    @Override
    protected boolean isConfigEnabled(EnabledToolConfiguration config) {
        boolean enabled = super.isConfigEnabled(config);
        if (enabled) {
            AbstractSelectedHostsToolConfiguration co = (AbstractSelectedHostsToolConfiguration) config;
            // In selected-hosts mode an enabled tool with no enabled pattern is treated as
            // disabled, so update() leaves it inactive or deactivates it.
            if (co.isToolEnabled() && co.isUseSelectedLocations()) {
                enabled = co.getLocations().hasEnabledPattern();
            }
        }
        return enabled;
    }

    @Override
    public boolean selectLocation(Location location) {
        AbstractSelectedHostsToolConfiguration stc = (AbstractSelectedHostsToolConfiguration) getConfiguration();
        // The configuration reports whether the selection actually changed; only then is the tool
        // updated and the configuration saved.
        if (stc.selectLocation(location)) {
            update();
            context.saveConfig();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean deselectLocation(Location location) {
        AbstractSelectedHostsToolConfiguration stc = (AbstractSelectedHostsToolConfiguration) getConfiguration();
        if (stc.deselectLocation(location)) {
            update();
            context.saveConfig();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isSelectedLocation(Location location) {
        AbstractSelectedHostsToolConfiguration config = (AbstractSelectedHostsToolConfiguration) getConfiguration();
        // Unlike matchesSelectedLocation, this checks the patterns whether or not selected-hosts
        // mode is on.
        return HostMatcher.matches(location, config.getLocations().getLocationPatterns());
    }

    /** Does the event match the configured selected locations? If selected locations aren't in use, every event matches. */
    protected final boolean matchesSelectedLocation(ProxyEvent customEvent) {
        AbstractSelectedHostsToolConfiguration config = (AbstractSelectedHostsToolConfiguration) getConfiguration();
        if (config.isToolEnabled() && config.isUseSelectedLocations()) {
            return HostMatcher.matches(customEvent.toLocation(), config.getLocations().getLocationPatterns());
        } else {
            return true;
        }
    }
}
