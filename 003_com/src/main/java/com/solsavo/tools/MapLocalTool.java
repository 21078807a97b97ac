/*
 * Map Local tool: a filter tool whose settings are a MapLocalConfiguration, whose filter is a
 * MapLocalFilter named after the tool, and which offers a settings panel for editing mappings. As
 * a location-using tool, it reports whether any mapping matches a location. It also opens an
 * editor for a location: a matching mapping is edited through a replace listener that knows its
 * list position. Otherwise a new mapping seeded with the location is edited and handed to an edit
 * listener.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.bundle.StringResources;
import com.solsavo.config.ConfigInitializer;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.HostMatcher;
import com.xk72.common.net.Location;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

  public MapLocalTool() {
    super(StringResources.getString(Strings_.TOOLS_MAPLOCAL_NAME));
  }

  @Override
  public SettingsPanel getSettingsPanel() {
    return new MapLocalTool$MySettingsPanel(this, this.getName());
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
  public KeyStroke getAccelerator() {
    // The menu shortcut key is Ctrl on Windows and Linux and Command on macOS, combined here with
    // Alt and L.
    return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
  }

  @Override
  protected final CharlesToolFilter createFilter() {
    return new MapLocalFilter(this.getName());
  }

  @Override
  public void useLocation(final Location location) {
    final MapLocalConfiguration configuration = (MapLocalConfiguration)this.getConfiguration();
    final List<MapLocalMapping> mappings = configuration.getMappings();
    // The match is cast to MapLocalMapping, and null means no mapping matched.
    final MapLocalMapping mapping = (MapLocalMapping)HostMatcher.findMatch(location, mappings, false);
    // Unlike the settings panel's row editor, this form panel is given no owning settings panel.
    final SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.create(() -> new MapLocalTool$MapLocalFormPanel(null));
    if (mapping != null) {
      // indexOf compares with equals, so if two mappings are equal the first one's position is
      // used.
      final int index = mappings.indexOf(mapping);
      editor.edit(mapping, new MapLocalReplaceListener(this, mappings, index, configuration));
    }
    else {
      final MapLocalMapping newMapping = new MapLocalMapping();
      // The new mapping is not yet in the list; only the edit listener can add it.
      newMapping.setSourceLocation(location);
      editor.edit(newMapping, new MapLocalEditListener(this, mappings, configuration));
    }
  }

  @Override
  public boolean isUsingLocation(final Location location) {
    final MapLocalConfiguration configuration = (MapLocalConfiguration)this.getConfiguration();
    final List<MapLocalMapping> mappings = configuration.getMappings();
    // Answers true when at least one mapping matches the location.
    return HostMatcher.containsMatch(location, mappings);
  }

}
