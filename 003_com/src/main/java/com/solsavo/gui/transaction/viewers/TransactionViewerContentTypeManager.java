package com.solsavo.gui.transaction.viewers;

import com.solsavo.i18n.BundleUtils;
import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;

import java.util.ArrayList;

import lombok.Getter;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionViewerContentTypeManager implements LocationUsingTool {
	@Getter
	private final String name;
	final ViewerMappingConfiguration configuration;

	public TransactionViewerContentTypeManager() {
		this(TransactionViewerContentTypeManager.getOrCreateConfiguration(), BundleUtils.getString(Strings_.SETTINGS_VIEWERCONTENTTYPE_NAME));
	}

	private TransactionViewerContentTypeManager(ViewerMappingConfiguration configuration, String name) {
		this.configuration = configuration;
		this.name = name;
	}

	/**
	 * Returns the configuration stored under "Viewer Mappings". It is created and stored on first
	 * use, so later calls get the same instance.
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
	 * Returns null when the tool is off or no mapping matches the transaction's location. A
	 * matching mapping may itself hold null for the side.
	 */
	public final ViewerContentTypeConfig findConfig(TransactionRecord transaction, @NonNull TransactionSide side) {
		ContentTypeMapping mapping;
		if (this.configuration.isToolEnabled()
				&& (mapping = HostMatcher.matchFor(transaction.toLocation(), this.configuration.getMappings())) != null) {
			switch (side) {
				case REQUEST: {
					return mapping.getRequestType();
				}
				case RESPONSE: {
					return mapping.getResponseType();
				}
			}
			// Reached only for a side other than REQUEST or RESPONSE.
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
			addOnUpdate = false;
		}
		// This editor gets a null parent, unlike the one opened from the settings panel.
		SettingsFormPanelTableRowEditor.of(() -> new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(null))
				.editWithListener(mapping, new ViewerMappingEditListener(this, addOnUpdate));
	}

	@Override
	public final boolean isUsingLocation(Location location) {
		return HostMatcher.matches(location, this.configuration.getMappings());
	}
}
