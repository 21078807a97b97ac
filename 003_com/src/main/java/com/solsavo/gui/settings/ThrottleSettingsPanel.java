/*
 * Settings page for throttling, editing the context's ThrottlingConfiguration2. It has a scope
 * control, a host location table and a ThrottleConfigPanel for the rate values and presets.
 * applyConfiguration loads the custom presets, scope, rates and hosts into these controls.
 * updateConfiguration reads them back, and configurationUpdated pushes the enabled state to the
 * proxy manager. customPresets is shared state: each preset is also added to the config panel, and
 * saveCustomPresets writes the list to the stored configuration and persists it at once.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.config.NamedThrottlingConfiguration;
import com.solsavo.config.ThrottleHost;
import com.solsavo.config.ThrottlePreset;
import com.solsavo.config.ThrottlingConfiguration;
import com.solsavo.config.ThrottlingConfiguration2;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.tools.ToolScopeControl;
import com.solsavo.gui.utils.FormUtils;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public class ThrottleSettingsPanel extends AbstractImportExportSettingsPanel<ThrottlingConfiguration2> {

    private final ToolScopeControl pMode;

    /**
     * Replaced wholesale by applyConfiguration and written out by updateConfiguration and
     * saveCustomPresets.
     */
    final List<NamedThrottlingConfiguration> customPresets = new ArrayList<>();

    private final ThrottleConfigPanel globalConfig;

    private final LocationsTableHelper helper;

    public ThrottleSettingsPanel() {
        super(BundleUtils.getString(Strings_.TOOLS_THROTTLING_NAME));
        setHelp(BundleUtils.getString(Strings_.TOOLS_THROTTLING_HELP));
        this.pMode = new ToolScopeControl(getTitle(), 2, "hosts");
        add(pMode.getPanel());
        ArrayList<LocationMatch> locations = new ArrayList<>();
        // The table starts empty; applyConfiguration later fills it through setRows.
        this.helper = new LocationsTableHelper(locations, LocationsTableHelper.Mode.PROTOCOL_HOST_PORT);
        this.helper.setListHeight(100);
        this.pMode.bindBoolean(this.helper);
        this.helper.attachTo(this);
        FormUtils.addSeparator(this);
        this.globalConfig = new ThrottleConfigPanel(this);
        EnableAwareJPanel configPanel = this.globalConfig.getPanel();
        this.pMode.bindComponent(configPanel);
        add(configPanel);
    }

    @Override
    protected @NonNull ThrottlingConfiguration2 getConfiguration() {
        return ctx.getConfiguration().getThrottlingConfiguration();
    }

    @Override
    protected @NonNull ThrottlingConfiguration2 newConfiguration() {
        return new ThrottlingConfiguration2();
    }

    @Override
    protected void updateConfiguration(@NonNull ThrottlingConfiguration2 throttlingConfiguration) {
        // readConfiguration can throw the checked SettingsException, which this override does not
        // declare. It is therefore rethrown unchecked; preSave calls readConfiguration itself and
        // lets the same exception propagate instead.
        try {
            throttlingConfiguration.setThrottlingConfiguration(this.globalConfig.readConfiguration());
        } catch (SettingsException e) {
            throw new IllegalStateException("Unexpected SettingsException", e);
        }
        throttlingConfiguration.setSelectedHosts(this.pMode.isScoped());
        List<ThrottleHost> throttleHosts = new ArrayList<>();
        // Each table row becomes a ThrottleHost carrying its location and enabled flag. An empty
        // table stores an empty host list.
        for (LocationMatch u : this.helper.getModel().getRows()) {
            throttleHosts.add(new ThrottleHost(u.getLocation(), u.isEnabled()));
        }
        throttlingConfiguration.getHosts().setItems(throttleHosts);
        // The list itself is passed here, while saveCustomPresets passes a fresh ArrayList built
        // from it.
        throttlingConfiguration.setCustomPresets(this.customPresets);
    }

    final void saveCustomPresets() {
        // Persists immediately through saveConfig, rather than waiting for updateConfiguration to
        // run.
        getConfiguration().setCustomPresets(new ArrayList(this.customPresets));
        CharlesContext.getInstance().saveConfig();
    }

    @Override
    protected void applyConfiguration(@NonNull ThrottlingConfiguration2 throttler) {
        // Clearing first keeps a repeated apply from duplicating presets. The config panel's
        // presets are cleared and re-added for the same reason.
        this.customPresets.clear();
        this.customPresets.addAll(throttler.getCustomPresets());
        this.globalConfig.clearPresets();
        for (NamedThrottlingConfiguration preset : this.customPresets) {
            addPreset(preset);
        }
        // Throttling stays enabled if the proxy is currently throttling or the control was already
        // enabled, so the stored configuration alone never switches it off here.
        this.pMode.setEnabledState(ctx.getProxyManager().isThrottling() || this.pMode.isEnabled());
        // A null selected-hosts value counts as not scoped, because Boolean.TRUE.equals(null) is
        // false.
        this.pMode.setScoped(Boolean.TRUE.equals(throttler.getSelectedHosts()));
        // The config panel takes a plain ThrottlingConfiguration, so a fresh one is filled from
        // the stored configuration through ThrottleConfigPanel.copy.
        ThrottlingConfiguration throttling = new ThrottlingConfiguration();
        ThrottleConfigPanel.copy(throttler, throttling);
        this.globalConfig.setConfiguration(throttling);
        List<LocationMatch> locations = new ArrayList<>();
        // Each ThrottleHost is added as a LocationMatch row without conversion, which works
        // because ThrottleHost is a LocationMatch.
        for (ThrottleHost yt : throttler.getHosts().getItems()) {
            locations.add(yt);
        }
        this.helper.getModel().setRows(locations);
    }

    private void addPreset(NamedThrottlingConfiguration config) {
        this.globalConfig.addPreset(config);
    }

    private void addToGlobalConfig(Object object) {
        this.globalConfig.addItem(object);
    }

    /**
     * Refreshes throttling in the proxy manager, then switches proxy throttling on or off to match
     * whether the scope control is enabled.
     */
    @Override
    protected void configurationUpdated() {
        ctx.getProxyManager().refreshThrottling();
        ctx.getProxyManager().setThrottling(this.pMode.isEnabled());
    }

    /**
     * Built-in PRESETS are checked before the custom presets, so if both match, the built-in one
     * is returned. A null argument, or no match, gives null.
     */
    private NamedThrottlingConfiguration findPreset(ThrottlingConfiguration throttling) {
        if (throttling == null) {
            return null;
        }
        for (ThrottlePreset preset : ThrottlingConfiguration2.PRESETS) {
            if (preset.sameThrottling(throttling)) {
                return preset;
            }
        }
        for (NamedThrottlingConfiguration custom : this.customPresets) {
            if (custom.sameThrottling(throttling)) {
                return custom;
            }
        }
        return null;
    }

    /**
     * Matches names exactly and case-sensitively, checking built-in presets before custom ones. A
     * null name throws NullPointerException at the first comparison.
     */
    private boolean hasPreset(String str) {
        for (ThrottlePreset preset : ThrottlingConfiguration2.PRESETS) {
            if (str.equals(preset.getName())) {
                return true;
            }
        }
        for (NamedThrottlingConfiguration custom : this.customPresets) {
            if (str.equals(custom.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by numeric value. For example, 1000 gives ONE_MB, and 500 matches no constant
     * and gives null.
     */
    private static Blocksize blocksizeFor(int blksz) {
        for (Blocksize blocksize : Blocksize.values()) {
            if (blocksize.getValue() == blksz) {
                return blocksize;
            }
        }
        return null;
    }

    /**
     * Drops the fraction only when it is zero: 2.0 gives "2" and 2.5 gives "2.5". 1e10 casts to
     * 2147483647, fails the equality and prints as "1.0E10".
     */
    private static String formatNumber(double value) {
        if (value == ((int) value)) {
            return "" + ((int) value);
        }
        return "" + value;
    }

    @Override
    public boolean preSave() throws SettingsException {
        this.globalConfig.readConfiguration();
        return super.preSave();
    }

    @AllArgsConstructor
    enum Blocksize {
        ONE_KB("  1 KB", 1),
        TEN_KB(" 10 KB", 10),
        HUNDRED_KB("100 KB", 100),
        ONE_MB("  1 MB", 1000),
        TEN_MB(" 10 MB", 10000),
        HUNDRED_MB("100 MB", 100000),
        ONE_GB("  1 GB", 1000000),
        TEN_GB(" 10 GB", 10000000),
        HUNDRED_GB("100 GB", 100000000),
        ONE_TB("  1 TB", 1000000000);

        private final String displayName;
        @Getter
        private final int value;

        @Override
        public final String toString() {
            return displayName;
        }
    }
}
