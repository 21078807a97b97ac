package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.HostMatcher;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import lombok.extern.slf4j.Slf4j;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Tool whose filter is a MapRemoteFilter; as a LocationUsingTool it can also open the mapping
 * editor for a given location.
 */
@Slf4j
public class MapTool extends AbstractFilterTool implements LocationUsingTool {

	public MapTool() {
		super(BundleUtils.getString(Strings_.TOOLS_MAP_NAME));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Menu shortcut key (platform dependent) + Alt + M.
		return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | java.awt.event.InputEvent.ALT_DOWN_MASK);
	}

	@Override
	public @NonNull Class<? extends ConfigInitializer> getConfigurationClass() {
		return MapToolConfiguration.class;
	}

	@Override
	public SettingsPanel getSettingsPanel() {
		return new MapTool$MySettingsPanel(this, getName());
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
		final SettingsFormPanelTableRowEditor<MapMapping> rowEditor = SettingsFormPanelTableRowEditor.of(() -> new MapTool$MapFormPanel(null));
		// Edit the mapping that already covers this location, or start a new one from it
		if (mapping != null) {
			// indexOf uses equals, so if several mappings are equal the listener gets the first
			// one's position.
			final int index = mappings.indexOf(mapping);
			rowEditor.editWithListener(mapping, new MapMappingEditListener(this, mappings, index, c));
		} else {
			// No mapping matches: a new mapping is created with its source set to the location and
			// its destination left unset.
			final MapMapping newRow = new MapMapping();
			newRow.setSourceLocation(location);
			rowEditor.editWithListener(newRow, new MapEditListener(this, mappings, c));
		}
	}

	@Override
	public boolean isUsingLocation(Location location) {
		// True when any configured mapping matches the location.
		return HostMatcher.matches(location, ((MapToolConfiguration) getConfiguration()).getMappings());
	}
}
