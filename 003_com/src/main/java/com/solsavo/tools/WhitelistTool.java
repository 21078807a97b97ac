/*
 * Location-selecting tool backed by a WhitelistConfiguration. createFilter supplies a
 * WhitelistFilter bound to this tool, and isConfigEnabled reads only the configuration's
 * tool-enabled flag. The nested settings panel edits a blocking action and a table of location
 * patterns. On save it copies them into the configuration and calls update.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.config.LocationPatternConfiguration;
import com.solsavo.gui.helper.LocationsTableHelper;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.spi.lib.EnabledToolConfiguration;
import com.xk72.util.BeanUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.eclipse.jdt.annotation.NonNull;

public class WhitelistTool extends AbstractLocationSelectingTool {
    public WhitelistTool() {
        super(BundleUtils.getString(Strings_.TOOLS_WHITELIST_NAME));
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new MySettingsPanel(this, getName());
    }

    @Override
    public boolean hasSettingsPanel() {
        return true;
    }

    @Override
    @NonNull
    public Class<? extends ConfigInitializer> getConfigurationClass() {
        return WhitelistConfiguration.class;
    }

    @Override
    protected final boolean isConfigEnabled(final EnabledToolConfiguration toolConfiguration) {
        // Only the tool-enabled flag counts; the selected locations do not affect whether the tool
        // is enabled.
        return toolConfiguration.isToolEnabled();
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        return new WhitelistFilter(this);
    }

    class MySettingsPanel extends EnabledToolSettingsPanel<WhitelistConfiguration> {
        private static final long serialVersionUID = 1L;

        private final JComboBox<String> actionSelector;
        private final LocationsTableHelper hostsTable;

        final WhitelistTool tool;

        MySettingsPanel(final WhitelistTool t, String name) {
            super(name, BundleUtils.getString(Strings_.TOOLS_WHITELIST_BLURB));
            tool = t;
            setHelp(BundleUtils.getString(Strings_.TOOLS_WHITELIST_HELP));
            actionSelector = new JComboBox<>();
            // The combo index itself is stored as the action: 0 for "Drop connection", 1 for
            // "Return 403 response". Reordering the items would change the meaning of saved
            // values.
            actionSelector.addItem("Drop connection");
            actionSelector.addItem("Return 403 response");

            final EnableAwareJPanel panel = new EnableAwareJPanel(FormUtils.createCenteredLayout());

            panel.add(new JLabel("Blocking action:"));
            panel.add(actionSelector);
            // The action row is enabled and disabled together with the mode control.
            pMode.bindComponentEnabled(panel);

            add(panel);
            hostsTable = new LocationsTableHelper();
            // The hosts table is also tied to the mode control, then attached to this panel.
            pMode.bindHelper(hostsTable);
            hostsTable.attachTo(this);
        }

        @NonNull
        @Override
        protected WhitelistConfiguration getConfiguration() {
            return (WhitelistConfiguration) tool.getConfiguration();
        }

        @NonNull
        @Override
        protected WhitelistConfiguration newConfiguration() {
            return new WhitelistConfiguration();
        }

        @Override
        protected void configurationUpdated() {
            tool.update();
        }

        @Override
        protected void populate(WhitelistConfiguration configuration) {
            // Saves the raw selected index, for example 1 when "Return 403 response" is chosen.
            configuration.setAction(actionSelector.getSelectedIndex());
            // Wraps the table's current rows in a new LocationPatternConfiguration instead of
            // changing the existing one.
            configuration.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
        }

        @Override
        protected void applyConfiguration(@NonNull final WhitelistConfiguration configuration) {
            // The superclass applies its own part of the configuration before the action and rows
            // are loaded.
            super.applyConfiguration(configuration);
            // The stored action must be -1, 0 or 1; any other index makes JComboBox throw
            // IllegalArgumentException.
            actionSelector.setSelectedIndex(configuration.getAction());
            // The table edits copies of the patterns, so the configuration's own patterns change
            // only when populate writes new ones.
            hostsTable.getModel().setRows(
                    BeanUtils.cloneAll(configuration.getLocations().getLocationPatterns()));
        }
    }
}
