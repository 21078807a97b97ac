/*
 * Form for editing one MapLocalMapping. A location editor supplies the source, a text field with a
 * Choose button supplies the local path, and a check box sets case sensitivity. setValue remembers
 * a mapping and loads it into the controls, and preSave rejects an empty path. save writes the
 * controls back into that same mapping, which the Lombok getter returns. Help text and the
 * optional blurb come from the resource bundle.
 */
package com.solsavo.tools;

import com.solsavo.Strings_;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.lib.PlaceholderTextField;
import com.solsavo.gui.settings.AbstractSettingsFormPanel;
import com.solsavo.gui.settings.SettingsException;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import lombok.Getter;

class MapLocalTool$MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalMapping> {
    private final LocationEditorPanel source;

    final PlaceholderTextField localPath;
    private final JCheckBox caseSensitive;
    @Getter
    private MapLocalMapping value;

    MapLocalTool$MapLocalFormPanel(Component dialogParent) {
        super("Edit Mapping", dialogParent);
        setHelp(BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_HELP));
        this.source = new LocationEditorPanel("Map From");
        add(this.source.getPanel());
        this.localPath = new PlaceholderTextField();
        this.localPath.setPlaceholder("Local path");
        UIUtils.styleTextField(this.localPath);
        JButton chooseLocalButton = new JButton("Choose");
        this.caseSensitive = new JCheckBox("Case sensitive");
        JPanel cmp = new JPanel(FormUtils.createCenteredLayout("ins " + UIUtils.getDefaultInsets()));
        cmp.add(this.localPath, "skip, split 2");
        cmp.add(chooseLocalButton, "growx 0, wmin button");
        cmp.add(this.caseSensitive, "skip, span");
        UIUtils.styleCheckBox(this.caseSensitive);
        UIUtils.setGroupBoxTitle(cmp, "Map To");
        add(cmp);
        String blurb = BundleUtils.getString(Strings_.TOOLS_MAPLOCAL_EDITOR_BLURB);
        // The blurb panel is added only when the bundle string is non-null and non-empty, so a
        // missing string leaves no blank area in the form.
        if (blurb != null && blurb.length() > 0) {
            JPanel noteCmp = new JPanel(FormUtils.createZeroInsetLayout());
            noteCmp.add(FormUtils.createWrappedTextArea(blurb), "width 400lp!, left");
            add(noteCmp);
        }
        // The Choose button's listener is handed this panel itself.
        chooseLocalButton.addActionListener(new MapLocalFileChooserListener(this));
    }

    @Override
    public void setValue(MapLocalMapping mapping) {
        this.value = mapping;
        this.source.setLocation(mapping.getSourceLocation());
        this.localPath.setText(mapping.getDestination());
        this.caseSensitive.setSelected(mapping.isCaseSensitive());
    }

    @Override
    public boolean preSave() throws SettingsException {
        String path = this.localPath.getText();
        if (path == null || path.trim().length() == 0) {
            throw new SettingsException("Local Path", "You must choose a valid local path to map to.");
        }
        return super.preSave();
    }

    @Override
    public boolean save() {
        // The path is stored untrimmed, so any spaces around it that preSave allowed are kept.
        this.value.setSourceLocation(this.source.getLocation());
        this.value.setDestination(this.localPath.getText());
        this.value.setCaseSensitive(this.caseSensitive.isSelected());
        return true;
    }
}
