package com.solsavo.gui.settings;

import com.solsavo.config.export.ConfigExporter;
import com.solsavo.config.export.ConfigurationExporter;
import com.solsavo.config.export.ConfigurationImportExportSection;
import com.solsavo.gui.lib.EnableAwareJPanel;
import com.solsavo.gui.utils.FormUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

/**
 * Provides a multi-select list of options for import/export purposes.
 */
class MultiSelectListPanel extends EnableAwareJPanel {

    final SelectAllCheckBox selectAll = new SelectAllCheckBox("Select all", true);

    /**
     * Builds the panel with all available options
     * 
     * @param action
     *          the action to perform: import|export
     */
    MultiSelectListPanel(String action) {
        super(FormUtils.createFlowLayout(null, true, true));

        add(FormUtils.createWideTextArea("Select the settings to " + action + ":"));

        add(selectAll, "gapy u");

        // Two growing columns lay the checkboxes out two per row. Section labels wrap so that each
        // section starts on a new row.
        JPanel optionList = new JPanel(new MigLayout("wrap,fill,ins u", "[fill,grow][fill,grow]", "[fill,grow]r[fill,grow]"));

        // Avoid comparing categories using equals as it could trigger
        // NPE
        ConfigurationImportExportSection currentCategory = null;

        // The checkboxes are created once here, from every exporter. setOptions only enables or
        // disables them and never adds any.
        ConfigExporter<?>[] options = ConfigurationExporter.getInstance().getExporters();
        for (ConfigExporter<?> option : options) {
            // A heading is added whenever the section changes between neighbouring exporters.
            // Exporters must therefore come grouped by section, or a heading repeats.
            if (!Objects.equals(option.getSection(), currentCategory)) {
                currentCategory = option.getSection();
                String sectionTitle = currentCategory.getName();
                final JLabel sectionLabel = new JLabel(sectionTitle);
                sectionLabel.setFont(sectionLabel.getFont().deriveFont(Font.BOLD));
                optionList.add(sectionLabel, "newline u, wrap");
            }
            OptionCheckBox optionCheckBox = new OptionCheckBox(option);
            // Everything starts disabled until setOptions supplies the usable options.
            optionCheckBox.setEnabled(false);
            selectAll.register(optionCheckBox);
            optionList.add(optionCheckBox, "gapx i");
        }

        add(new JScrollPane(optionList), "push, height 256lp");
        setEnabled(false);
    }

    /**
     * Replace the list of options and enable the panel if there are any.
     * 
     * @param options
     *          the collection of configuration options to be exported or empty if no import has been selected.
     */
    public void setOptions(List<ConfigExporter<?>> options) {
        // An empty list disables the panel but still clears and disables every child.
        setEnabled(!options.isEmpty());
        selectAll.setSelected(true);
        for (OptionCheckBox child : selectAll.getChildren()) {
            // Membership uses the exporters' equals, so setOptions must receive the same exporter
            // instances or equal ones.
            if (options.contains(child.getOption())) {
                child.setEnabled(true);
                child.setSelected(true);
            } else {
                child.setEnabled(false);
                child.setSelected(false);
            }
        }
    }

    /**
     * Return the list of the selected options.
     * 
     * @return list of exporters which can be used for importing or exporting data or an empty list
     */
    public List<ConfigExporter<?>> getSelectedOptions() {
        List<ConfigExporter<?>> selection = new ArrayList<ConfigExporter<?>>();
        for (OptionCheckBox optionCheckBox : selectAll.children) {
            // A disabled box is skipped even if checked, so sections missing from an import file
            // are never returned.
            if (optionCheckBox.isEnabled() && optionCheckBox.isSelected()) {
                selection.add(optionCheckBox.getOption());
            }
        }
        return selection;
    }
}
