/*
 * Provides the Map tool, which builds a MapRemoteFilter and keeps a list of MapMapping rows, each
 * sending a source location to a destination location. The settings panel shows the rows in a
 * two-column table whose add, remove, reorder and edit actions open a MapFormPanel.
 * applyConfiguration loads the table from the configuration, and populate writes its rows back.
 * useLocation and isUsingLocation check a single location against the current mappings;
 * useLocation opens either the mapping that covers it or a new one seeded with it.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;
import com.xk72.util.BeanUtils;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

@Slf4j
public class MapTool extends AbstractFilterTool implements LocationUsingTool {

	public MapTool() {
		super(BundleUtils.getString(Strings_.TOOLS_MAP_NAME));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Menu shortcut mask (Command on macOS, Control elsewhere) plus Alt, with M.
		return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | java.awt.event.InputEvent.ALT_DOWN_MASK);
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return MapToolConfiguration.class;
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
	protected final CharlesToolFilter createFilter() {
		return new MapRemoteFilter(getName());
	}

	@Override
	public void useLocation(Location location) {
		final MapToolConfiguration c = (MapToolConfiguration) getConfiguration();
		final List<MapMapping> mappings = c.getMappings();
		final MapMapping mapping = HostMatcher.findMatch(location, mappings, false);
		// The editor panel gets no parent component here, unlike the one opened from the settings
		// table.
		final SettingsFormPanelTableRowEditor<MapMapping> rowEditor = SettingsFormPanelTableRowEditor.of(() -> new MapFormPanel(null));
		// Edit the mapping that already covers this location, or start a new one from it
		if (mapping != null) {
			// indexOf compares with equals, so if two rows are equal the listener gets the first
			// one's position.
			final int index = mappings.indexOf(mapping);
			rowEditor.editWithListener(mapping, new MapMappingEditListener(this, mappings, index, c));
		} else {
			// Only the source is filled in; every other field keeps whatever a new MapMapping
			// holds.
			final MapMapping newRow = new MapMapping();
			newRow.setSourceLocation(location);
			rowEditor.editWithListener(newRow, new MapEditListener(this, mappings, c));
		}
	}

	@Override
	public boolean isUsingLocation(Location location) {
		return HostMatcher.matches(location, ((MapToolConfiguration) getConfiguration()).getMappings());
	}

	static class MySettingsPanel extends EnabledToolSettingsPanel<MapToolConfiguration> {

		private final MapMappingTableModel tableModel;
		final MapTool tool;

		MySettingsPanel(final MapTool tool, final String title) {
			super(title, BundleUtils.getString(Strings_.TOOLS_MAP_BLURB));

			this.tool = tool;
			setHelp(BundleUtils.getString(Strings_.TOOLS_MAP_HELP));

			// Row actions on the table open a MapFormPanel parented to this panel, and the helper
			// is then handed to the inherited pMode control.
			tableModel = new MapMappingTableModel(this);
			final BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(tableModel);
			helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new MapFormPanel(this)));
			helper.attachTo(this);
			pMode.bindHelper(helper);
		}

		@Override
		protected @NonNull MapToolConfiguration getConfiguration() {
			return (MapToolConfiguration) tool.getConfiguration();
		}

		@Override
		protected @NonNull MapToolConfiguration newConfiguration() {
			return new MapToolConfiguration();
		}

		@Override
		protected void configurationUpdated() {
			tool.update();
		}

		/**
		 * Sets the table's current rows as the mappings of the configuration being built.
		 */
		@Override
		protected void populate(final MapToolConfiguration c) {
			c.setMappings(tableModel.getRows());
		}

		@Override
		protected void applyConfiguration(@NonNull final MapToolConfiguration c) {
			super.applyConfiguration(c);
			// The table is given BeanUtils.cloneAll of the mappings rather than the
			// configuration's own list.
			tableModel.setRows(BeanUtils.cloneAll(c.getMappings()));
		}

		/**
		 * Two fixed columns, 0 "From" and 1 "To", read from each row's source and destination
		 * locations; any other column index yields null.
		 */
		static class MapMappingTableModel extends AbstractRowsTableModel<MapMapping> {

			final MySettingsPanel settingsPanel;

			MapMappingTableModel(final MySettingsPanel settingsPanel) {
				super();
				this.settingsPanel = settingsPanel;
			}

			@Override
			public int getColumnCount() {
				return 2;
			}

			@Override
			public Object getValueAt(final int row, final int column) {
				final MapMapping m = rows.get(row);
				switch (column) {
					case 0:
						return m.getSourceLocation();
					case 1:
						return m.getDestLocation();
				}
				return null;
			}

			@Override
			public Class<?> getColumnClass(final int column) {
				switch (column) {
					case 0:
					case 1:
						return String.class;
				}
				return null;
			}

			@Override
			public String getColumnName(final int column) {
				switch (column) {
					case 0:
						return "From";
					case 1:
						return "To";
				}
				return null;
			}

			/**
			 * Blank mapping supplied when the table needs a new row.
			 */
			@Override
			public MapMapping newRow() {
				return new MapMapping();
			}
		}
	}

	/**
	 * Form for one MapMapping: setValue loads a mapping into two location editors and a checkbox,
	 * and save writes them back into that same object and always reports success.
	 */
	static class MapFormPanel extends AbstractSettingsFormPanel<MapMapping> {

		private final LocationEditorPanel source;
		private final LocationEditorPanel dest;
		private final JCheckBox preserveHostHeader;

		@Getter private MapMapping value;

		/**
		 * parent may be null, which is what useLocation passes.
		 */
		MapFormPanel(final Component parent) {
			super("Edit Mapping", parent);

			setHelp(BundleUtils.getString(Strings_.TOOLS_MAP_EDITOR_HELP));

			source = new LocationEditorPanel("Map From");
			add(source.getPanel());

			dest = new LocationEditorPanel("Map To");
			add(dest.getPanel());

			final JPanel preserveHostHeaderPanel = new JPanel(FormUtils.createZeroInsetLayout());
			preserveHostHeader = new JCheckBox("Preserve host in header fields");
			UIUtils.styleCheckBox(preserveHostHeader);
			preserveHostHeaderPanel.add(preserveHostHeader);

			String blurb;
			// The explanatory text is added only when the bundle string is non-null and non-empty.
			if ((blurb = BundleUtils.getString(Strings_.TOOLS_MAP_EDITOR_BLURB)) != null && blurb.length() > 0) {
				preserveHostHeaderPanel.add(FormUtils.createWideTextArea(blurb), "left");
			}
			add(preserveHostHeaderPanel);
		}

		@Override
		public void setValue(final MapMapping value) {
			this.value = value;
			source.setLocation(value.getSourceLocation());
			dest.setLocation(value.getDestLocation());
			preserveHostHeader.setSelected(value.isPreserveHostHeader());
		}

		@Override
		public boolean preSave() throws SettingsException {
			return super.preSave();
		}

		/**
		 * Relies on setValue having been called first, since it writes into value in place.
		 */
		@Override
		public boolean save() {
			value.setSourceLocation(source.getLocation());
			value.setDestLocation(dest.getLocation());
			value.setPreserveHostHeader(preserveHostHeader.isSelected());
			return true;
		}

	}
}
