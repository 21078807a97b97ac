/*
 * Dialog form for editing one local mapping, with a location editor for what to match, a local
 * path field with a Choose button, and a case-sensitivity checkbox. setValue copies an entry into
 * the widgets, preSave rejects a blank path, and save writes the widgets back into the same entry
 * object given to setValue, so setValue must run before save or save fails on a null value.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditor;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.l10n.Localizer;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lombok.Getter;

class MapLocalTool$MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalEntry> {

  @Getter
  private MapLocalEntry value;

  private final LocationEditor source;
  final PlaceholderTextField localPath;
  private final JCheckBox caseSensitive;

  MapLocalTool$MapLocalFormPanel(Component parent) {
    super("Edit Mapping", parent);
    setHelp(Localizer.get(Strings_.TOOLS_MAPLOCAL_EDITOR_HELP));

    source = new LocationEditor("Map From");
    add(source.getComponent());

    localPath = new PlaceholderTextField();
    localPath.setPlaceholder("Local path");
    UIUtils.applyDefaultStyle(localPath);
    JButton choose = new JButton("Choose");
    caseSensitive = new JCheckBox("Case sensitive");
    JPanel localPathPanel = new JPanel(FormUtils.createLayout("ins " + UIUtils.getPanelInset()));
    localPathPanel.add(localPath, "skip, split 2");
    localPathPanel.add(choose, "growx 0, wmin button");
    localPathPanel.add(caseSensitive, "skip, span");
    UIUtils.applyDefaultStyle(caseSensitive);
    UIUtils.setTitle(localPathPanel, "Map To");
    add(localPathPanel);

    String blurb = Localizer.get(Strings_.TOOLS_MAPLOCAL_EDITOR_BLURB);
    // A null or empty localized blurb adds no extra panel, so the form then shows only the two
    // titled sections.
    if (blurb != null && blurb.length() > 0) {
      JPanel blurbWrapper = new JPanel(FormUtils.createDefaultLayout());
      blurbWrapper.add(FormUtils.createBlurbLabel(blurb), "width 400lp!, left");
      add(blurbWrapper);
    }

    choose.addActionListener(new MapLocalRootBrowseListener(this));
  }

  @Override
  public void setValue(MapLocalEntry value) {
    this.value = value;
    source.setLocation(value.getSource());
    localPath.setText(value.getLocalPath());
    caseSensitive.setSelected(value.isCaseSensitive());
  }

  @Override
  public boolean preSave() throws SettingsException {
    // Whitespace counts as blank: a path of "   " trims to length 0 and throws with the field
    // label and message. The check runs before super.preSave, so a blank path stops here before
    // any inherited checks run.
    if (localPath.getText() == null || localPath.getText().trim().length() == 0)
      throw new SettingsException("Local Path", "You must choose a valid local path to map to.");
    return super.preSave();
  }

  @Override
  public boolean save() {
    // The entry is changed in place rather than replaced, and the path text is stored exactly as
    // typed, without trimming.
    value.setSource(source.getLocation());
    value.setLocalPath(localPath.getText());
    value.setCaseSensitive(caseSensitive.isSelected());
    return true;
  }

}
