/*
 * Provides a table helper for editing location match rules. Rows are shown through a checkable
 * LocationsTableModel, and each row opens a LocationFormPanel editor. Mode decides which location
 * parts the editor shows, with protocol, host, port and path as the default. The form loads a
 * LocationMatch into a LocationEditorPanel, checks the edited protocol, host and port for
 * forbidden characters in preSave, and then in save builds a new DefaultLocationMatch that keeps
 * the original enabled flag.
 */
package com.solsavo.gui.helper;

import com.solsavo.Strings_;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.lib.table.LocationsTableModel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatch;
import com.xk72.common.net.util.AddressUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class LocationsTableHelper extends BaseTableHelper<LocationMatch> {

    static final Mode defaultMode = Mode.PROTOCOL_HOST_PORT_PATH;

    public LocationsTableHelper() {
        this(new ArrayList<LocationMatch>(), defaultMode);
    }

    public LocationsTableHelper(List<LocationMatch> locations) {
        this(locations, defaultMode);
    }

    public LocationsTableHelper(List<LocationMatch> locations, Mode mode) {
        super(new CheckableTableModel<>(new LocationsTableModel(locations)));

        setTitle(BundleUtils.getString(Strings_.LIB_LOCATIONSTABLEHELPER_BLURB));
        // Each edit builds a fresh form panel bound to this helper's table and the chosen mode.
        setRowListener(SettingsFormPanelTableRowEditor.of(() -> new LocationFormPanel(getTable(), mode)));
    }

    /**
     * Host is always shown in every mode. For example, HOST_PORT shows the port but hides protocol
     * and path.
     */
    public enum Mode {
            PROTOCOL_HOST_PORT_PATH,
            PROTOCOL_HOST_PORT,
            HOST_PORT,
            HOST;

        final boolean isShowProtocol() {
            return this == PROTOCOL_HOST_PORT
                    || this == PROTOCOL_HOST_PORT_PATH;
        }

        final boolean isShowPort() {
            return this == PROTOCOL_HOST_PORT
                    || this == PROTOCOL_HOST_PORT_PATH
                    || this == HOST_PORT;
        }

        final boolean isShowPath() {
            return this == PROTOCOL_HOST_PORT_PATH;
        }
    }

    public static class LocationFormPanel extends AbstractSettingsFormPanel<LocationMatch> {
        private final LocationEditorPanel helper;
        /**
         * Holds the match passed to setValue until save replaces it with the edited one.
         */
        private LocationMatch location;

        public LocationFormPanel(Component parent, Mode mode) {
            super("Edit Location", parent);
            this.setHelp(BundleUtils.getString(Strings_.LIB_LOCATIONSTABLEHELPER_EDITOR_HELP));

            helper = new LocationEditorPanel(null, mode);
            add(helper.getPanel());

            String blurb;
            blurb = BundleUtils.getString(Strings_.LIB_LOCATIONSTABLEHELPER_EDITOR_BLURB);
            // The blurb is added only when the bundle string is non-empty.
            if (blurb != null && blurb.length() > 0) {
                add(FormUtils.createWideTextArea(blurb), "span,left,growx");
            }
        }

        @Override
        public void setValue(LocationMatch value) {
            // Keeps the original match so that save can reuse its enabled flag.
            location = value;
            helper.setLocation(value.getLocation());
        }

        @Override
        public LocationMatch getValue() {
            return location;
        }

        @Override
        public boolean preSave() throws SettingsException {
            final Location location;

            location = helper.getLocation();
            // matches needs the whole string to match, so the leading and trailing ".*" reject any
            // value containing one of the listed characters anywhere. For example, the protocol
            // "http:" fails because of its colon.
            if (location.getProtocol() != null && location.getProtocol().matches(".*[:;,!@#$%^&()+=|{}<>/\\\\'\"].*")) {
                throw new SettingsException("The protocol contains invalid characters.");
            }
            // Hosts that AddressUtils.isIpv6Literal accepts skip the character check. Otherwise
            // the colons in such a host would be rejected.
            if (location.getHost() != null && !AddressUtils.isIpv6Literal(location.getHost()) && location.getHost().matches(".*[:;,!@#$%^&()+=|{}<>/\\\\'\"].*")) {
                throw new SettingsException("The hostname contains invalid characters.");
            }
            // The port check also rejects letters. For example, "8080" passes and "80a" fails.
            if (location.getPort() != null && location.getPort().matches(".*[a-zA-Z:;,!@#$%^&()+=|{}<>/\\\\'\"].*")) {
                throw new SettingsException("The port contains invalid characters.");
            }

            return super.preSave();
        }

        @Override
        public boolean save() {
            // Replaces the stored match with one built from the edited location while keeping the
            // previous enabled state, and getValue then returns this new match.
            location = new DefaultLocationMatch(helper.getLocation(), location.isEnabled());
            return true;
        }
    }
}
