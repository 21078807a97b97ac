package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Maps matching request locations to local files. It also acts as a LocationUsingTool, so a
 * location can be sent here to create or edit a mapping.
 */
public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

    public MapLocalTool() {
        super(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_NAME));
    }

    @Override
    public KeyStroke getAccelerator() {
        // Shortcut: the menu shortcut key plus Alt+L.
        return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
    }

    @Override
    public SettingsPanel getSettingsPanel() {
        return new MapLocalTool$MySettingsPanel(this, getName());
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
        // Unlike DNS spoofing, the filter gets only the tool name, not the tool.
        return new MapLocalFilter(getName());
    }

    @Override
    public void useLocation(Location location) {
        MapLocalConfiguration configuration = (MapLocalConfiguration) getConfiguration();

        List<MapLocalMapping> mappings = configuration.getMappings();
        MapLocalMapping existing = com.xk72.common.net.HostMatcher.findMatch(location, mappings, false);
        // The form panel is created with no dialog parent.
        SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.of(() -> new MapLocalTool$MapLocalFormPanel(null));
        if (existing != null) {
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
        MapLocalConfiguration configuration = (MapLocalConfiguration) getConfiguration();
        return com.xk72.common.net.HostMatcher.matches(location, configuration.getMappings());
    }

}
