package com.solsavo.gui.settings;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.Strings_;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.config.RecordingConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.xk72.common.net.LocationMatchComparator;
import com.xk72.util.BeanUtils;

import java.util.Collections;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Page editing the ignore-hosts pattern list of the recording configuration.
 */
class RecordingSettingsPanel$ExcludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    private final LocationsTableHelper excludeTable;

    RecordingSettingsPanel$ExcludePanel(RecordingSettingsPanel outer) {
        super(outer, BundleUtils.getString(Strings_.SETTINGS_RECORDING_EXCLUDE_NAME));
        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_EXCLUDE_HELP));

        this.excludeTable = new LocationsTableHelper();
        this.excludeTable.setTitle(BundleUtils.getString(Strings_.SETTINGS_RECORDING_EXCLUDE_BLURB));
        this.excludeTable.attachTo(this);
    }

    protected void internalExportToConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        // The table rows, in table order, replace the whole ignore-hosts list.
        recordingConfiguration.setIgnoreHosts(new LocationPatternConfiguration(this.excludeTable.getModel().getRows()));
    }

    protected void internalApplyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        List list;
        // Patterns are sorted with LocationMatchComparator before display, so the table shows that
        // order rather than the stored order.
        Collections.sort(list = BeanUtils.cloneAll(recordingConfiguration.getIgnoreHosts().getLocationPatterns()), new LocationMatchComparator());
        this.excludeTable.getModel().setRows(list);
    }
}
