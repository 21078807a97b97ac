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
 * Page editing the record-hosts pattern list of the recording configuration.
 */
class RecordingSettingsPanel$IncludePanel extends RecordingSettingsPanel$AbstractRecordingSettingsPanel {
    private final LocationsTableHelper includeTable;

    RecordingSettingsPanel$IncludePanel(RecordingSettingsPanel outer) {
        super(outer, BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_NAME));
        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_HELP));

        this.includeTable = new LocationsTableHelper();
        this.includeTable.setTitle(BundleUtils.getString(Strings_.SETTINGS_RECORDING_INCLUDE_BLURB));
        this.includeTable.attachTo(this);
    }

    protected void internalExportToConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        // The table rows, in table order, replace the whole record-hosts list.
        recordingConfiguration.setRecordHosts(new LocationPatternConfiguration(this.includeTable.getModel().getRows()));
    }

    protected void internalApplyConfiguration(@NonNull RecordingConfiguration recordingConfiguration) {
        List list;
        // Patterns are sorted with LocationMatchComparator before display, so the table shows that
        // order rather than the stored order.
        Collections.sort(list = BeanUtils.cloneAll(recordingConfiguration.getRecordHosts().getLocationPatterns()), new LocationMatchComparator());
        this.includeTable.getModel().setRows(list);
    }
}
