/*
 * Map-local tool. Its name comes from the resource bundle, it installs a MapLocalFilter created
 * from that name, and it keeps its mappings in a MapLocalConfiguration. As a LocationUsingTool it
 * can be pointed at a single Location: useLocation opens the mapping editor either on the mapping
 * that already matches that location or on a new mapping prefilled with it. isUsingLocation
 * reports whether any mapping matches. The nested MySettingsPanel edits all mappings in a table
 * shown by its nested model, and MapLocalFormPanel edits one mapping at a time for both the panel
 * and useLocation.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.util.BeanUtils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

    public MapLocalTool() {
        super(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_NAME));
    }

    @Override
    public KeyStroke getAccelerator() {
        // The menu shortcut key plus Alt plus L, with the same combination on every platform.
        return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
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
    public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
        return MapLocalConfiguration.class;
    }

    @Override
    protected final CharlesToolFilter createFilter() {
        // The filter receives only the tool's name, not the tool instance.
        return new MapLocalFilter(getName());
    }

    @Override
    public void useLocation(Location location) {
        MapLocalConfiguration configuration = (MapLocalConfiguration) getConfiguration();

        List<MapLocalMapping> mappings = configuration.getMappings();
        MapLocalMapping existing = com.xk72.common.net.HostMatcher.findMatch(location, mappings, false);
        SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.of(() -> new MapLocalFormPanel(null));
        if (existing != null) {
            // indexOf returns the first position whose element equals existing, and that index is
            // the one the edit listener receives.
            int index = mappings.indexOf(existing);
            editor.editWithListener(existing, new MapLocalEditListener(this, mappings, index, configuration));
        } else {
            MapLocalMapping mapping = new MapLocalMapping();
            mapping.setSourceLocation(location);
            editor.editWithListener(mapping, new MapLocalAddListener(this, mappings, configuration));
        }
    }

    @Override
    public boolean isUsingLocation(Location location) {
        // Delegates to HostMatcher.matches over all current mappings. Unlike useLocation, it opens
        // no editor.
        MapLocalConfiguration configuration = (MapLocalConfiguration) getConfiguration();
        return com.xk72.common.net.HostMatcher.matches(location, configuration.getMappings());
    }

    /**
     * Settings page that keeps the mappings in an editable table and exchanges them with a
     * MapLocalConfiguration through applyConfiguration and populate.
     */
    static class MySettingsPanel extends EnabledToolSettingsPanel<MapLocalConfiguration> {
        private final MapLocalMappingTableModel tableModel;
        final MapLocalTool tool;

        MySettingsPanel(MapLocalTool tool, String title) {
            super(title, BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_BLURB));
            this.tool = tool;
            setHelp(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_HELP));
            this.tableModel = new MapLocalMappingTableModel(this);
            // An AddRemoveUpDownTableHelper drives the table through a CheckableTableModel
            // wrapper. The tableModel field stays unwrapped for getRows and setRows.
            BaseTableHelper<MapLocalMapping> helper = new AddRemoveUpDownTableHelper<>(new CheckableTableModel<>(this.tableModel));
            // Each call to the supplier builds a new MapLocalFormPanel whose dialog parent is this
            // settings panel.
            helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> {
                return new MapLocalFormPanel(this);
            }));
            helper.attachTo(this);
            this.pMode.bindHelper(helper);
        }

        @Override
        protected @NonNull MapLocalConfiguration getConfiguration() {
            return (MapLocalConfiguration) this.tool.getConfiguration();
        }

        @Override
        protected @NonNull MapLocalConfiguration newConfiguration() {
            return new MapLocalConfiguration();
        }

        @Override
        protected void configurationUpdated() {
            // Runs after the configuration changes and asks the tool to update.
            this.tool.update();
        }

        @Override
        protected void populate(MapLocalConfiguration configuration) {
            // Writes the table's current rows, including any that were added or edited there, into
            // the configuration being saved.
            configuration.setMappings(this.tableModel.getRows());
        }

        @Override
        protected void applyConfiguration(@NonNull MapLocalConfiguration configuration) {
            // The superclass handling runs first. The table is then filled from BeanUtils.cloneAll
            // applied to the stored mappings.
            super.applyConfiguration(configuration);
            this.tableModel.setRows(BeanUtils.cloneAll(configuration.getMappings()));
        }

        /**
         * Same two columns as the standalone model: the source location, then the destination
         * wrapped in a File.
         */
        static class MapLocalMappingTableModel extends AbstractRowsTableModel<MapLocalMapping> {
            final MySettingsPanel settingsPanel;

            MapLocalMappingTableModel(MySettingsPanel panel) {
                // A null panel fails here at once with a NullPointerException, not later when the
                // field is first used.
                this.settingsPanel = Objects.requireNonNull(panel);
                super();
            }

            @Override
            public int getColumnCount() {
                return 2;
            }

            @Override
            public Object getValueAt(int rowIndex, int columnIndex) {
                final MapLocalMapping mapping = this.rows.get(rowIndex);
                switch (columnIndex) {
                    case 0: {
                        return mapping.getSourceLocation();
                    }
                    case 1: {
                        // A null destination yields null, since new File with a null path would
                        // throw.
                        return (mapping.getDest() != null) ? new File(mapping.getDest()) : null;
                    }
                }
                return null;
            }

            @Override
            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0: {
                        return String.class;
                    }
                    case 1: {
                        return File.class;
                    }
                }
                return null;
            }

            @Override
            public String getColumnName(int columnIndex) {
                switch (columnIndex) {
                    case 0: {
                        return "Location";
                    }
                    case 1: {
                        return "Local Path";
                    }
                }
                return null;
            }

            @Override
            public MapLocalMapping newRow() {
                return new MapLocalMapping();
            }
        }
    }

    /**
     * Editor for a single mapping. setValue remembers the mapping and loads it into the controls,
     * and save writes the controls back into that same object, which the Lombok getter returns.
     */
    static class MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalMapping> {

        private final LocationEditorPanel source;
        final PlaceholderTextField localPath;
        private final JCheckBox caseSensitive;
        @Getter private MapLocalMapping value;

        MapLocalFormPanel(final Component parent) {
            super("Edit Mapping", parent);

            this.setHelp(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_HELP));

            this.source = new LocationEditorPanel("Map From");
            this.add(this.source.getPanel());

            this.localPath = new PlaceholderTextField();
            this.localPath.setPlaceholder("Local path");
            UIUtils.styleTextField(this.localPath);

            final JButton browse = new JButton("Choose");
            this.caseSensitive = new JCheckBox("Case sensitive");

            final JPanel panel = new JPanel(FormUtils.createFormLayout("ins " + UIUtils.getDefaultInsets(), null, false, false));
            panel.add(this.localPath, "skip, split 2");
            panel.add(browse, "growx 0, wmin button");
            panel.add(this.caseSensitive, "skip, span");

            UIUtils.styleCheckBox(this.caseSensitive);

            UIUtils.setGroupBoxTitle(panel, "Map To");
            this.add(panel);

            final String blurb = BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_BLURB);
            // The blurb panel is added only when the bundle text is non-empty, so no empty area is
            // left.
            if ((blurb != null) && (blurb.length() > 0)) {
                final JPanel blurbPanel = new JPanel(FormUtils.createInsetLayout());
                blurbPanel.add(FormUtils.createWideTextArea(blurb), "width 400lp!, left");
                this.add(blurbPanel);
            }

            browse.addActionListener(new MapLocalBrowseListener(this));
        }

        @Override
        public void setValue(final MapLocalMapping mapping) {
            this.value = mapping;
            this.source.setLocation(mapping.getSourceLocation());
            this.localPath.setText(mapping.getDest());
            this.caseSensitive.setSelected(mapping.isCaseSensitive());
        }

        @Override
        public boolean preSave() throws SettingsException {
            // Paths made only of whitespace are rejected, since "  " trims to length 0. The
            // superclass check runs only after this one passes.
            if ((this.localPath.getText() == null) || (this.localPath.getText().trim().length() == 0)) {
                throw new SettingsException("Local Path", "You must choose a valid local path to map to.");
            }
            return super.preSave();
        }

        @Override
        public boolean save() {
            // setValue must have run first, because value is the object written to. The path is
            // stored untrimmed.
            this.value.setSourceLocation(this.source.getLocation());
            this.value.setDest(this.localPath.getText());
            this.value.setCaseSensitive(this.caseSensitive.isSelected());
            return true;
        }

    }
}
