package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.Category;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.ListUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Editor for one Category: its location, its list of conditions, and a highlight colour chosen
 * from the preset list.
 */
class HighlightSettingsPanel$CategoryPanel extends AbstractSettingsFormPanel<Category> {

    private final LocationEditorPanel source;
    /**
     * Only the preset colours, and an edited category's own colour, can be picked. Choosing the
     * null entry saves a null colour.
     */
    private final JComboBox<Color> colorPicker = new JComboBox<>(HighlightSettingsPanel.presetColors);
    private final HighlightSettingsPanel$ConditionTableModel tableModel = new HighlightSettingsPanel$ConditionTableModel();

    private Category category;

    HighlightSettingsPanel$CategoryPanel(Component parent) {
        super("Edit Category", parent);
        setHelp(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_HELP));

        source = new LocationEditorPanel("Location");
        add(source.getPanel());

        JPanel conditionsPanel = new JPanel(FormUtils.createFormLayout("ins " + UIUtils.getDefaultInsets(), null, false, true));
        UIUtils.setGroupBoxTitle(conditionsPanel, "Conditions");
        BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(tableModel);
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new HighlightSettingsPanel$ConditionPanel(this)));
        helper.attachTo(conditionsPanel);
        add(conditionsPanel);

        colorPicker.setRenderer(new DefaultListCellRenderer() {
            @Override
            public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Lets the default renderer set the selection colours first, then replaces the
                // Color's toString text with a swatch icon.
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setText("");
                setIcon(HighlightSettingsPanel.createColorIcon((Color) value));
                setHorizontalAlignment(SwingConstants.CENTER);
                return this;
            }
        });
        final JPanel colorPanel = new JPanel(FormUtils.createCenteredLayout("ins " + UIUtils.getDefaultInsets()));
        colorPanel.add(colorPicker, "span, growx, pushx");
        UIUtils.setGroupBoxTitle(colorPanel, "Highlight Color");
        add(colorPanel);

        final String blurb = BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_BLURB);
        // The blurb is optional. A null or empty string adds no panel.
        if (blurb != null && blurb.length() > 0) {
            final JPanel blurbPanel = new JPanel(FormUtils.createZeroInsetLayout());
            blurbPanel.add(FormUtils.createWideTextArea(blurb), "width 400lp!, left");
            add(blurbPanel);
        }
    }

    @Override
    public void setValue(Category category) {
        // The same Category object is kept and changed in place by save(), so getValue returns the
        // edited instance.
        this.category = category;

        source.setLocation(category.getLocation());
        // A non-editable combo box ignores a non-null colour that is not in its list, so such a
        // colour is added to the list and then selected.
        colorPicker.setSelectedItem(category.getColor());
        if (!java.util.Objects.equals(colorPicker.getSelectedItem(), category.getColor())) {
            colorPicker.addItem(category.getColor());
            colorPicker.setSelectedItem(category.getColor());
        }
        final java.util.List<com.solsavo.config.CategoryCondition> rows = new java.util.ArrayList<>();
        for (com.solsavo.config.CategoryCondition condition : category.getConditions()) {
            // edited copies; the category changes on save only
            rows.add((com.solsavo.config.CategoryCondition) condition.clone());
        }
        tableModel.setRows(rows);
    }

    @Override
    public Category getValue() {
        return category;
    }

    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    @Override
    public boolean save() {
        category.setLocation(source.getLocation());
        category.setColor((Color) colorPicker.getSelectedItem());
        category.setConditions(tableModel.getRows());
        return true;
    }

}
