package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.bundle.StringResources;
import com.solsavo.gui.helper.LocationFormPanel;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lombok.Getter;

/**
 * Edit form for one MapLocalMapping: source location, local path and case sensitivity. setValue
 * must run before save, because save writes into that same object.
 */
class MapLocalTool$MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalMapping> {

  private final LocationFormPanel source;
  final PlaceholderTextField localPath;
  private final JCheckBox caseSensitive;
  @Getter private MapLocalMapping value;

  MapLocalTool$MapLocalFormPanel(final Component parent) {
    super("Edit Mapping", parent);

    this.setHelp(StringResources.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_HELP));

    this.source = new LocationFormPanel("Map From");
    this.add(this.source.getPanel());

    this.localPath = new PlaceholderTextField();
    this.localPath.setPlaceholder("Local path");
    UIUtils.setupTextField(this.localPath);

    final JButton browse = new JButton("Choose");
    this.caseSensitive = new JCheckBox("Case sensitive");

    final JPanel panel = new JPanel(FormUtils.createLayout("ins " + UIUtils.getLayoutConstraints()));
    // The path field and the Choose button share one split cell, and the checkbox takes its own
    // row below.
    panel.add(this.localPath, "skip, split 2");
    panel.add(browse, "growx 0, wmin button");
    panel.add(this.caseSensitive, "skip, span");

    UIUtils.setupCheckBox(this.caseSensitive);

    UIUtils.setPanelTitle(panel, "Map To");
    this.add(panel);

    final String blurb = StringResources.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_BLURB);
    // The blurb panel is added only when the string resource is present and not empty.
    if ((blurb != null) && (blurb.length() > 0)) {
      final JPanel blurbPanel = new JPanel(FormUtils.createDefaultLayout());
      blurbPanel.add(FormUtils.createTextLabel(blurb), "width 400lp!, left");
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
    // Rejects a missing or whitespace-only path before save runs. The path itself is stored
    // untrimmed.
    if ((this.localPath.getText() == null) || (this.localPath.getText().trim().length() == 0)) {
      throw new SettingsException("Local Path", "You must choose a valid local path to map to.");
    }
    return super.preSave();
  }

  @Override
  public boolean save() {
    // Changes the mapping passed to setValue in place. No new object is made.
    this.value.setSourceLocation(this.source.getLocation());
    this.value.setDest(this.localPath.getText());
    this.value.setCaseSensitive(this.caseSensitive.isSelected());
    return true;
  }

}
