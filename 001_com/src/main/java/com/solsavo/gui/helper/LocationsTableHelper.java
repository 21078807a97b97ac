package com.solsavo.gui.helper;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.lib.table.LocationsTableModel;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.net.LocationMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of location matches with enable checkboxes. Each row is edited in a settings form whose
 * fields depend on the mode.
 */
public class LocationsTableHelper extends BaseTableHelper<LocationMatch> {

    /**
     * Mode used when none is given; it shows protocol, host, port and path.
     */
    static final LocationsTableHelper$Mode defaultMode = LocationsTableHelper$Mode.PROTOCOL_HOST_PORT_PATH;

    public LocationsTableHelper() {
        this(new ArrayList<LocationMatch>(), defaultMode);
    }

    public LocationsTableHelper(List<LocationMatch> locations) {
        this(locations, defaultMode);
    }

    public LocationsTableHelper(List<LocationMatch> locations, LocationsTableHelper$Mode mode) {
        super(new CheckableTableModel<>(new LocationsTableModel(locations)));

        setTitle(BundleUtils.getString(Strings_.LIB_LOCATIONSTABLEHELPER_BLURB));
        // The edit form comes from a supplier, with this helper's table as its parent and the
        // given mode.
        setRowListener(SettingsFormPanelTableRowEditor.of(() -> new LocationsTableHelper$LocationFormPanel(getTable(), mode)));
    }
}
