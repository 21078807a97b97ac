/*
 * Base for tools whose work is done by a CharlesToolFilter registered as a proxy listener. The
 * tool counts as active exactly while activeFilter is non-null. update() brings that state in line
 * with the enabled flag of the tool's configuration, either creating and registering the filter or
 * removing it. activate() flips the flag, calls update() and saves the configuration. Subclasses
 * supply the filter through createFilter() and can narrow what counts as enabled by overriding
 * isConfigEnabled().
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.solsavo.tools.lib.AbstractSelectedHostsToolConfiguration;
import com.solsavo.tools.lib.SettingsPanelTool;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;
import com.solsavo.tools.spi.lib.LocationUsingToolConfiguration;

/** A useful base class for tools that use (and configure) a CharlesToolFilter. */
public abstract class AbstractFilterTool extends SettingsPanelTool {
    /**
     * Non-null only while the tool is active; it is also the listener registered with the proxy
     * manager, so this same instance is the one removed on deactivation.
     */
    private CharlesToolFilter activeFilter;

    public AbstractFilterTool(String name) {
        super(name);
    }

    /** Activate, but make sure selected hosts mode is enabled. */
    public void activatePreferSelectedHosts() {
        // Skipped when already active; the mode is set before activate() so the update() it
        // triggers already sees selected-hosts mode.
        if (!isActive()) {
            ConfigInitializer cfg = getConfiguration();
            if (cfg instanceof AbstractSelectedHostsToolConfiguration) {
                ((AbstractSelectedHostsToolConfiguration) cfg).setUseSelectedLocations(true);
            }
            activate(true);
        }
    }

    @Override
    public boolean isSupportsActivate() {
        return true;
    }

    @Override
    public boolean isActivatable() {
        return true;
    }

    @Override
    public void activate(boolean enabled) {
        EnabledToolConfiguration config = (EnabledToolConfiguration) getConfiguration();
        // Only a real change touches the configuration, re-runs update() and saves; activating an
        // already enabled tool does nothing.
        if (config.isToolEnabled() != enabled) {
            config.setToolEnabled(enabled);
            update();
            context.saveConfig();
        }
    }

    /** Is the tool enabled in the given configuration? */
    protected boolean isConfigEnabled(EnabledToolConfiguration config) {
        return config.isToolEnabled();
    }

    @Override
    public void update() {
        EnabledToolConfiguration cfg = (EnabledToolConfiguration) getConfiguration();
        // Goes through isConfigEnabled rather than the raw flag, so a subclass can keep an enabled
        // tool inactive.
        if (isConfigEnabled(cfg)) {
            if (!isActive()) {
                if (cfg instanceof LocationUsingToolConfiguration) {
                    LocationUsingToolConfiguration ltcfg = (LocationUsingToolConfiguration) cfg;
                    // Connections to the locations this configuration uses are interrupted both
                    // when the filter is installed and when it is removed.
                    context.getProxyManager().interruptLocations(ltcfg.getUsedLocations());
                }

                activeFilter = createFilter();
                context.getProxyManager().addProxyListener(activeFilter);
                fireToolActivated();
            }

            // Runs on every enabled update, not only on activation, so configuration changes reach
            // the filter that is already live.
            activeFilter.update(cfg);
        } else {
            if (isActive()) {
                if (cfg instanceof LocationUsingToolConfiguration) {
                    LocationUsingToolConfiguration ltcfg = (LocationUsingToolConfiguration) cfg;
                    context.getProxyManager().interruptLocations(ltcfg.getUsedLocations());
                }

                context.getProxyManager().removeProxyListener(activeFilter);
                activeFilter = null;
                fireToolDeactivated();
            }
        }
    }

    @Override
    public boolean isActive() {
        return activeFilter != null;
    }

    /** Create the filter that does this tool's work. */
    protected abstract CharlesToolFilter createFilter();
}
