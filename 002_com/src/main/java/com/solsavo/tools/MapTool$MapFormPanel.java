/*
 * Dialog form for editing one remote mapping rule: two location editors for the source and the
 * destination, plus checkboxes for keeping the host in header fields and keeping the base path.
 * setValue loads a rule into the widgets and save writes them back into that same rule object. A
 * change listener on the destination keeps the base-path option enabled only while the destination
 * has a path.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditor;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.l10n.Localizer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lombok.Getter;

class MapTool$MapFormPanel extends AbstractSettingsFormPanel<MapRemoteRule> {

  @Getter
  private MapRemoteRule value;

  private final LocationEditor source;
  private final LocationEditor dest;
  private final JCheckBox preserveHostHeader;
  private final JCheckBox preserveBasePath;

  MapTool$MapFormPanel(Component parent) {
    super("Edit Mapping", parent);
    setHelp(Localizer.get(Strings_.TOOLS_MAP_EDITOR_HELP));

    source = new LocationEditor("Map From");
    add(source.getComponent());

    dest = new LocationEditor("Map To");
    add(dest.getComponent());

    JPanel opts = new JPanel(FormUtils.createDefaultLayout());
    preserveHostHeader = new JCheckBox("Preserve host in header fields");
    UIUtils.applyDefaultStyle(preserveHostHeader);
    opts.add(preserveHostHeader);
    preserveBasePath = new JCheckBox("Preserve base path");
    UIUtils.applyDefaultStyle(preserveBasePath);
    opts.add(preserveBasePath);
    dest.setChangeListener(this::updateBasePathState);

    String blurb = Localizer.get(Strings_.TOOLS_MAP_EDITOR_BLURB);
    if (blurb != null && blurb.length() > 0)
      opts.add(FormUtils.createBlurbLabel(blurb), "left");
    add(opts);
  }

  private void updateBasePathState() {
    // Example: a destination whose Location has a path enables the checkbox, and one with a null
    // path disables it. Its selected state is left unchanged, and save still stores it.
    preserveBasePath.setEnabled(dest.getLocation().getPath() != null);
  }

  @Override
  public void setValue(MapRemoteRule value) {
    this.value = value;
    source.setLocation(value.getSource());
    dest.setLocation(value.getDest());
    preserveHostHeader.setSelected(value.isPreserveHostHeader());
    preserveBasePath.setSelected(value.isPreserveBasePath());
    // Run after loading so the checkbox's enabled state matches the loaded destination.
    updateBasePathState();
  }

  @Override
  public boolean preSave() throws SettingsException {
    // Adds no checks of its own, so either location may be saved as the editors return it.
    return super.preSave();
  }

  @Override
  public boolean save() {
    value.setSource(source.getLocation());
    value.setDest(dest.getLocation());
    value.setPreserveHostHeader(preserveHostHeader.isSelected());
    value.setPreserveBasePath(preserveBasePath.isSelected());
    return true;
  }

}
