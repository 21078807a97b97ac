/*
 * Tool that maps matching requests to local files: it provides its filter, a settings panel, a
 * keyboard shortcut and MapLocalConfiguration as its settings class. Through the location
 * interface, other parts of the UI can open an editor for a location; an existing matching mapping
 * is edited in place, otherwise a new one is created with that location as its source.
 * isUsingLocation reports whether any mapping matches.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.config.ToolSettings;
import com.solsavo.gui.settings.SettingsFormPanelTableRowEditor;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.l10n.Localizer;
import com.solsavo.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import org.eclipse.jdt.annotation.NonNull;

public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

  public MapLocalTool() {
    super(Localizer.get(Strings_.TOOLS_MAPLOCAL_NAME));
  }

  @Override
  protected final String getTitle() {
    return "Map Local";
  }

  @Override
  protected final CharlesToolFilter createFilter() {
    return new MapLocalFilter(getName());
  }

  @Override
  public KeyStroke getAccelerator() {
    // The menu shortcut modifier is Command on macOS and Ctrl elsewhere; combined with Alt and L
    // this gives the tool's shortcut.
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
  public @NonNull Class<? extends ToolSettings> getConfigurationClass() {
    return MapLocalConfiguration.class;
  }

  @Override
  public void useLocation(Location location) {
    final MapLocalConfiguration mapLocalConfiguration = (MapLocalConfiguration) getConfiguration();
    final List<MapLocalEntry> mappings = mapLocalConfiguration.getMappings();
    // A non-null result is an existing mapping for this location, which is then edited instead of
    // adding a duplicate.
    MapLocalEntry valid = (MapLocalEntry) LocationMatcher.findMatch(location, mappings, false);
    SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.forPanel(() -> new MapLocalTool$MapLocalFormPanel(null));
    if (valid != null) {
      // The matched entry's position is handed to the edit listener along with the list and
      // configuration.
      int idx = mappings.indexOf(valid);
      editor.edit(valid, new MapLocalRowEditListener(this, mappings, idx, mapLocalConfiguration));
    } else {
      // The new entry starts with the given location as its source; it is passed to the add
      // listener with the list and configuration rather than added to the list here.
      MapLocalEntry mlNew = new MapLocalEntry();
      mlNew.setSource(location);
      editor.edit(mlNew, new MapLocalRowAddListener(this, mappings, mapLocalConfiguration));
    }
  }

  @Override
  public boolean isUsingLocation(Location location) {
    final MapLocalConfiguration mapLocalConfiguration = (MapLocalConfiguration) getConfiguration();
    return LocationMatcher.matchesAny(location, mapLocalConfiguration.getMappings());
  }
}
