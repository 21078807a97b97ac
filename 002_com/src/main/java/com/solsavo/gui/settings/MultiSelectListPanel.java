/*
 * Builds a checklist of every configuration accessor the exporter knows, grouped under bold
 * section labels, with a select-all box that registers each option box. setOptions narrows the
 * usable boxes to a given list, and getSelectedOptions reads back the enabled, checked ones. Boxes
 * outside the current list stay disabled and unchecked, so they never reach the selection.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationAccessor;
import com.solsavo.config.export.ConfigurationImportExportSection;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.utils.FormUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

class MultiSelectListPanel extends EnableAwareJPanel {
  final SelectAllCheckBox selectAll;

  /**
   * The action word completes the prompt, so export yields "Select the settings to export:".
   */
  MultiSelectListPanel(String action) {
    super(FormUtils.createFlowLayout(null, true, true));
    this.selectAll = new SelectAllCheckBox("Select all", true);
    this.add(FormUtils.createWideTextArea("Select the settings to " + action + ":"));
    this.add(this.selectAll, "gapy u");
    JPanel optionsPanel = new JPanel(new MigLayout("wrap,fill,ins u", "[fill,grow][fill,grow]", "[fill,grow]r[fill,grow]"));
    ConfigurationImportExportSection section = null;
    ConfigurationAccessor[] options;
    int optionCount = (options = ConfigExporter.getInstance().getAllAccessors()).length;

    for (int optionIndex = 0; optionIndex < optionCount; ++optionIndex) {
      ConfigurationAccessor option = options[optionIndex];
      // start a new labelled group whenever the section changes
      if (!Objects.equals(option.getSection(), section)) {
        // Grouping depends on accessors of one section being adjacent in getAllAccessors; a
        // section that reappears later gets a second label.
        section = option.getSection();
        String sectionName = section.getName();
        JLabel sectionLabel;
        (sectionLabel = new JLabel(sectionName)).setFont(sectionLabel.getFont().deriveFont(1));
        optionsPanel.add(sectionLabel, "newline u, wrap");
      }

      OptionCheckBox checkBox;
      (checkBox = new OptionCheckBox(option)).setEnabled(false);
      this.selectAll.register(checkBox);
      optionsPanel.add(checkBox, "gapx i");
    }

    this.add(new JScrollPane(optionsPanel), "push, height 256lp");
    // The whole panel stays disabled until setOptions receives a non-empty list.
    this.setEnabled(false);
  }

  public void setOptions(List<ConfigurationAccessor<?>> options) {
    // An empty list disables the panel, and the loop below also disables and unchecks every box.
    this.setEnabled(!options.isEmpty());
    // Select-all is reset to checked before each box's own state is set from the list.
    this.selectAll.setSelected(true);

    for (OptionCheckBox checkBox : this.selectAll.getChildren()) {
      if (options.contains(checkBox.getOption())) {
        checkBox.setEnabled(true);
        checkBox.setSelected(true);
      } else {
        checkBox.setEnabled(false);
        checkBox.setSelected(false);
      }
    }
  }

  public List<ConfigurationAccessor<?>> getSelectedOptions() {
    List<ConfigurationAccessor<?>> selected = new ArrayList<>();

    for (OptionCheckBox checkBox : this.selectAll.children) {
      // Disabled boxes are skipped even when checked, so only options from the last setOptions
      // call can be returned.
      if (checkBox.isEnabled() && checkBox.isSelected()) {
        selected.add(checkBox.getOption());
      }
    }

    return selected;
  }
}
