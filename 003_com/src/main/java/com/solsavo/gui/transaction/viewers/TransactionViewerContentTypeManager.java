/*
 * Applies user-defined viewer rules, where each ContentTypeMapping ties a location to the viewer
 * settings for requests and for responses. The list lives in a ViewerMappingConfiguration stored
 * as the "Viewer Mappings" UI property and fetched or created by getOrCreateConfiguration.
 * findConfig looks up the settings for a transaction side. useLocation opens an editor for one
 * location, and ViewerMappingEditListener writes the result back. SettingsPanel edits the whole
 * list through a table whose rows are edited in ViewerContentTypeMappingFormPanel.
 */
package com.solsavo.gui.transaction.viewers;

import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.tools.EnabledToolSettingsPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;
import com.xk72.util.BeanUtils;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JPanel;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionViewerContentTypeManager implements LocationUsingTool {
	@Getter
	private final String name;
	/**
	 * Read by ViewerMappingEditListener, which adds new mappings to it and then saves.
	 */
	final ViewerMappingConfiguration configuration;

	/**
	 * Binds to the stored configuration when constructed, and uses the localized settings name.
	 */
	public TransactionViewerContentTypeManager() {
		this(TransactionViewerContentTypeManager.getOrCreateConfiguration(), BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME));
	}

	private TransactionViewerContentTypeManager(ViewerMappingConfiguration configuration, String name) {
		this.configuration = configuration;
		this.name = name;
	}

	/**
	 * On first use an empty configuration is created and stored, so the next call finds it stored.
	 * A stored one with a null mapping list gets an empty list, so callers can iterate the
	 * mappings without null checks.
	 */
	public static @NonNull ViewerMappingConfiguration getOrCreateConfiguration() {
		ViewerMappingConfiguration config = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getProperty("Viewer Mappings", ViewerMappingConfiguration.class);
		if (config == null) {
			config = new ViewerMappingConfiguration();
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().setProperty("Viewer Mappings", config);
		} else if (config.getMappings() == null) {
			config.setMappings(new ArrayList<>(0));
		}
		return config;
	}

	/**
	 * Returns null when the tool is disabled or no mapping matches the transaction's location.
	 * Otherwise it returns the matching mapping's settings for the side, which may themselves be
	 * null.
	 */
	public final ViewerContentTypeConfig findConfig(TransactionRecord transaction, @NonNull TransactionSide side) {
		ContentTypeMapping mapping;
		if (this.configuration.isToolEnabled()
				&& (mapping = HostMatcher.matchFor(transaction.toLocation(), this.configuration.getMappings())) != null) {
			// Only REQUEST and RESPONSE are handled; any other side falls through to the
			// exception.
			switch (side) {
				case REQUEST: {
					return mapping.getRequestType();
				}
				case RESPONSE: {
					return mapping.getResponseType();
				}
			}
			throw new IllegalArgumentException("Unsupported side: " + side);
		}
		return null;
	}

	@Override
	public final void useLocation(Location location) {
		ContentTypeMapping mapping;
		boolean addOnUpdate;
		// Edit the existing mapping for this location, or a new one that is added when saved
		if ((mapping = HostMatcher.findMatch(location, this.configuration.getMappings(), false)) == null) {
			mapping = new ContentTypeMapping();
			mapping.setLocation(location);
			addOnUpdate = true;
		} else {
			// An existing mapping is edited in place by the form's save, so appending it again
			// would put it in the list twice.
			addOnUpdate = false;
		}
		// The form gets a null parent component here, while the settings panel passes itself.
		SettingsFormPanelTableRowEditor.of(() -> new ViewerContentTypeMappingFormPanel(null))
				.editWithListener(mapping, new ViewerMappingEditListener(this, addOnUpdate));
	}

	@Override
	public final boolean isUsingLocation(Location location) {
		return HostMatcher.matches(location, this.configuration.getMappings());
	}

	/**
	 * Settings page for the mapping list plus the tool's enabled switch; the table's working rows
	 * reach the stored configuration through populate.
	 */
	public static class SettingsPanel extends EnabledToolSettingsPanel<ViewerMappingConfiguration> {
		private final ViewerContentTypeMappingTableModel tableModel;

		public SettingsPanel() {
			super(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME), BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_BLURB));

			setHelp(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_HELP));
			this.tableModel = new ViewerContentTypeMappingTableModel(this);
			BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(new CheckableTableModel<ContentTypeMapping>(this.tableModel));
			// The supplier builds a form panel parented to this settings panel for row edits.
			helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new ViewerContentTypeMappingFormPanel(this)));
			helper.attachTo(this);
			this.pMode.bindHelper(helper);
		}

		@Override
		protected @NonNull ViewerMappingConfiguration getConfiguration() {
			return TransactionViewerContentTypeManager.getOrCreateConfiguration();
		}

		@Override
		protected @NonNull ViewerMappingConfiguration newConfiguration() {
			return new ViewerMappingConfiguration();
		}

		@Override
		protected void populate(ViewerMappingConfiguration config) {
			// Hands the table's rows to the configuration being saved.
			config.setMappings(this.tableModel.getRows());
		}

		@Override
		protected void configurationUpdated() {
			// After a save the stored configuration is reset, as ViewerMappingEditListener also
			// does after an edit.
			TransactionViewerContentTypeManager.getOrCreateConfiguration().reset();
		}

		@Override
		protected void applyConfiguration(@NonNull ViewerMappingConfiguration configuration) {
			super.applyConfiguration(configuration);
			// The table is filled from BeanUtils.cloneAll of the mappings, not from the stored
			// list object itself.
			this.tableModel.setRows(BeanUtils.cloneAll(configuration.getMappings()));
		}

		/**
		 * Three columns: the location, then the request and response viewer type names.
		 */
		static class ViewerContentTypeMappingTableModel extends AbstractRowsTableModel<ContentTypeMapping> {
			final SettingsPanel settingsPanel;

			ViewerContentTypeMappingTableModel(SettingsPanel panel) {
				this.settingsPanel = Objects.requireNonNull(panel);
			}

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
				ContentTypeMapping row = this.rows.get(rowIndex);

				switch (columnIndex) {
		    		case 0: {
		    			return row.getLocation();
		    		}
		    		case 1: {
		    			// A null config for a side gives a null cell value; column indexes outside
		    			// 0 to 2 also give null.
		    			if (row.getRequestType() == null) {
		    				return null;
		    			}
		    			return row.getRequestType().getType().getDisplayName();
		    		}
		    		case 2: {
		    			if (row.getResponseType() == null) {
		    				return null;
		    			}
		    			return row.getResponseType().getType().getDisplayName();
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
		    			return String.class;
		    		}
		    		case 2: {
		    			return String.class;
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
		    			return "Request Type";
		    		}
		    		case 2: {
		    			return "Response Type";
		    		}
				}
		
				return null;
			}

			@Override
			public ContentTypeMapping newRow() {
				// New rows start enabled, with no location and no settings, as the field defaults
				// give.
				return new ContentTypeMapping();
			}
		}
	}

    /**
     * Edit form for one mapping: a location editor, an optional blurb, a separator, then the
     * request and response selector rows in one panel.
     */
    static class ViewerContentTypeMappingFormPanel extends AbstractSettingsFormPanel<ContentTypeMapping> {
        private final LocationEditorPanel source;
        private final ViewerContentTypeSelector requestType;
        private final ViewerContentTypeSelector responseType;
        @Getter
        private ContentTypeMapping value;

        ViewerContentTypeMappingFormPanel(Component parent) {
            super("Edit Viewer Mapping", parent);

            this.setHelp(BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_EDITOR_HELP));
            this.source = new LocationEditorPanel();
            this.add(this.source.getPanel());
            String blurb = BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_EDITOR_BLURB);
            // The blurb text area is added only when the localized string is non-null and
            // non-empty.
            if (blurb != null && blurb.length() > 0) {
                this.add(FormUtils.createWideTextArea(blurb));
            }
            FormUtils.addSeparator(this);
            // This panel is added after the separator and has its own layout from
            // ViewerContentTypeSelector.createLayout.
            JPanel contentTypePanel = new JPanel(ViewerContentTypeSelector.createLayout());
            this.requestType = new ViewerContentTypeSelector("Request type");
            this.requestType.addTo(contentTypePanel, null);
            this.responseType = new ViewerContentTypeSelector("Response type");
            // The response row gets the constraint "gaptop u"; the request row gets none.
            this.responseType.addTo(contentTypePanel, "gaptop u");
            this.add(contentTypePanel);
        }

        @Override
        public void setValue(ContentTypeMapping value) {
            this.value = value;
            // setValue must run before save, because save writes into the mapping stored here.
            this.source.setLocation(value.getLocation());
            this.requestType.setConfiguration(value.getRequestType());
            this.responseType.setConfiguration(value.getResponseType());
        }

        @Override
        public boolean preSave() throws SettingsException {
            // Adds no checks beyond the base class.
            return super.preSave();
        }

        @Override
        public boolean save() {
        	// Writes the form back into the same mapping object rather than a copy, so the caller
        	// sees the change in the instance it passed; it always reports success.
        	this.value.setLocation(this.source.getLocation());
        	this.value.setRequestType(this.requestType.getConfiguration());
        	this.value.setResponseType(this.responseType.getConfiguration());
            return true;
        }
    }
}
