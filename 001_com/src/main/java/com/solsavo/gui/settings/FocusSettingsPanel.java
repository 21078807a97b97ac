/*
 * A settings panel that edits the list of focused location patterns in a protocol/host/port table
 * managed by LocationsTableHelper. applyConfiguration loads the stored patterns into the table
 * rows, and updateConfiguration turns the rows back into a new pattern configuration.
 * configurationUpdated passes the hosts of the stored configuration to the SessionConfiguration
 * given at construction.
 */
package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.FocusConfiguration;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.session.SessionConfiguration;
import com.solsavo.gui.utils.FormUtils;

import java.util.ArrayList;

import org.eclipse.jdt.annotation.NonNull;

public class FocusSettingsPanel extends AbstractImportExportSettingsPanel<FocusConfiguration> {

    private final SessionConfiguration focusManager;
    private final LocationsTableHelper locations;

    public FocusSettingsPanel(SessionConfiguration focusManager) {
        super(BundleUtils.getString(Strings_.SETTINGS_FOCUSED_NAME));

        setHelp(BundleUtils.getString(Strings_.SETTINGS_FOCUSED_HELP));

        this.focusManager = focusManager;
        // The table starts empty, and applyConfiguration supplies the real rows.
        this.locations = new LocationsTableHelper(new ArrayList(), LocationsTableHelper.Mode.PROTOCOL_HOST_PORT);
        add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_FOCUSED_BLURB)));
        locations.attachTo(this);
    }

    @Override
    protected @NonNull FocusConfiguration getConfiguration() {
        return ctx.getConfiguration().getFocusConfiguration();
    }

    @Override
    protected @NonNull FocusConfiguration newConfiguration() {
        return new FocusConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull FocusConfiguration focusConfig) {
        // A new LocationPatternConfiguration is built from the current table rows each time, so removed rows drop
        // out.
        focusConfig.setHosts(new LocationPatternConfiguration(locations.getModel().getRows()));
    }

    @Override
    protected void applyConfiguration(@NonNull FocusConfiguration focusConfig) {
        // Rows come from copy() of the stored hosts rather than from the stored object itself.
        locations.getModel().setRows(focusConfig.getHosts().copy().getLocationPatterns());
    }

    @Override
    protected void configurationUpdated() {
        // This reads the stored configuration again through getConfiguration, not the table rows.
        focusManager.setConfiguration(getConfiguration().getHosts());
    }
}
