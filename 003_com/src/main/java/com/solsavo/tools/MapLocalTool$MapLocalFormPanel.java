package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.i18n.BundleUtils;
import com.solsavo.gui.helper.LocationEditorPanel;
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

  private final LocationEditorPanel source;
  final PlaceholderTextField localPath;
  private final JCheckBox caseSensitive;
  @Getter private MapLocalMapping value;

  MapLocalTool$MapLocalFormPanel(final Component parent) {
    super("Edit Mapping", parent);

    this.setHelp(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_HELP));

    this.source = new LocationEditorPanel("Map From");
    this.add(this.source.getPanel());

    this.localPath = new PlaceholderTextField();
    this.localPath.setPlaceholder("Local path");
    UIUtils.styleTextField(this.localPath);

    final JButton browse = new JButton("Choose");
    this.caseSensitive = new JCheckBox("Case sensitive");

    final JPanel panel = new JPanel(FormUtils.createFormLayout("ins " + UIUtils.getDefaultInsets(), null, false, false));
    // The path field and the Choose button share one split cell, and the checkbox takes its own
    // row below.
    panel.add(this.localPath, "skip, split 2");
    panel.add(browse, "growx 0, wmin button");
    panel.add(this.caseSensitive, "skip, span");

    UIUtils.styleCheckBox(this.caseSensitive);

    UIUtils.setGroupBoxTitle(panel, "Map To");
    this.add(panel);

    final String blurb = BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_BLURB);
    // The blurb panel is added only when the string resource is present and not empty.
    if ((blurb != null) && (blurb.length() > 0)) {
      final JPanel blurbPanel = new JPanel(FormUtils.createInsetLayout());
      blurbPanel.add(FormUtils.createWideTextArea(blurb), "width 400lp!, left");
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
