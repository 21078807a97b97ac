/*
 * Tool that maps matching requests to another remote location: it provides its filter, a settings
 * panel, a keyboard shortcut and MapToolConfiguration as its settings class. Through the location
 * interface, other parts of the UI can open a rule editor for a location; an existing matching
 * rule is edited in place, otherwise a new rule is created with that location as its source.
 * isUsingLocation reports whether any rule matches the location.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapTool extends AbstractFilterTool implements LocationUsingTool {

  static final Logger log = LoggerFactory.getLogger("com.solsavo.tools.MapTool");

  public MapTool() {
    super(Localizer.get(Strings_.TOOLS_MAP_NAME));
  }

  @Override
  protected final String getTitle() {
    return "Map Remote";
  }

  @Override
  protected final CharlesToolFilter createFilter() {
    return new MapRemoteFilter(getName());
  }

  @Override
  public KeyStroke getAccelerator() {
    // The menu shortcut modifier is Command on macOS and Ctrl elsewhere; combined with Alt and M
    // this gives the tool's shortcut.
    return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.ALT_DOWN_MASK);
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
  public @NonNull Class<? extends ToolSettings> getConfigurationClass() {
    return MapToolConfiguration.class;
  }

  @Override
  public void useLocation(Location location) {
    final MapToolConfiguration mapToolConfiguration = (MapToolConfiguration) getConfiguration();
    final List<MapRemoteRule> mappings = mapToolConfiguration.getMappings();
    // A non-null result is an existing rule for this location, which is then edited instead of
    // adding a duplicate.
    MapRemoteRule valid = (MapRemoteRule) LocationMatcher.findMatch(location, mappings, false);
    SettingsFormPanelTableRowEditor editor = SettingsFormPanelTableRowEditor.forPanel(() -> new MapTool$MapFormPanel(null));
    if (valid != null) {
      // The matched rule's position is handed to the edit listener along with the list and
      // configuration.
      int idx = mappings.indexOf(valid);
      editor.edit(valid, new SetRowEditListener(this, mappings, idx, mapToolConfiguration));
    } else {
      // The new rule starts with the given location as its source; it goes to the add listener
      // with the list and configuration rather than being added to the list here.
      MapRemoteRule mmNew = new MapRemoteRule();
      mmNew.setSource(location);
      editor.edit(mmNew, new AddRowEditListener(this, mappings, mapToolConfiguration));
    }
  }

  @Override
  public boolean isUsingLocation(Location location) {
    final MapToolConfiguration mapToolConfiguration = (MapToolConfiguration) getConfiguration();
    return LocationMatcher.matchesAny(location, mapToolConfiguration.getMappings());
  }
}
