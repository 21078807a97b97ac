/*
 * Builds the settings page for highlight rules, where each category has a location, a colour and a
 * list of conditions. applyConfiguration loads copies of the configured categories into a
 * CategoryTableModel. updateConfiguration writes the table rows back, and configurationUpdated
 * then hands the saved configuration to the highlight manager. Editing a category row opens a
 * CategoryPanel, which keeps cloned conditions in its own ConditionTableModel, and each of those
 * rows is edited in a ConditionPanel. At both levels the edited object changes only when its
 * panel's save() runs.
 */
package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.Category;
import com.solsavo.config.CategoryCondition;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.helper.LocationEditorPanel;
import com.solsavo.gui.lib.EnableAwareJLabel;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.gui.utils.UIUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.ListUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import net.miginfocom.layout.CC;

import org.eclipse.jdt.annotation.NonNull;

/**
 * The type argument binds the import/export base panel to CategoryConfiguration, and the
 * configuration hooks below are that base panel's overrides.
 */
public class HighlightSettingsPanel extends AbstractImportExportSettingsPanel<CategoryConfiguration> {
    // the null entry is drawn as white
    static final Color[] presetColors = new Color[] {
        null, new Color(0xb3e2cd), new Color(0xfdcdac), new Color(0xcbd5e8),
        new Color(0xf4cae4), new Color(0xe6f5c9), new Color(0xfff2ae),
        new Color(0xf1e2cc), new Color(0xcccccc)
    };

    /**
     * Rows shown in the category table. They are copies made in applyConfiguration, so they reach
     * the configuration only through updateConfiguration.
     */
    private final CategoryTableModel tableModel = new CategoryTableModel();

    public HighlightSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_NAME));

        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_HELP));

        this.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_BLURB)));

        // The helper works on a CheckableTableModel wrapped around tableModel, not on tableModel
        // itself; the row changes it makes still end up in tableModel, whose rows
        // updateConfiguration reads.
        BaseTableHelper helper = new AddRemoveUpDownTableHelper<Category>(new CheckableTableModel<Category>(tableModel));
        // Row edits get their form from this supplier, and this panel becomes the CategoryPanel's
        // parent component.
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new CategoryPanel(this)));
        helper.attachTo(this);
        // The Color renderer matters because CategoryTableModel reports column 0 as Color.class,
        // so the colour column uses it instead of a text renderer.
        JTable table = (JTable) helper.getTable();
        table.setDefaultRenderer(Color.class, new CharlesDefaultTableCellRenderer() {
            @Override
            public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // The cell carries no text: the row's colour is painted as the background inside a
                // 2-pixel border, and the same renderer instance serves every colour cell.
                setBorder(new EmptyBorder(2, 2, 2, 2));
                setBackground((Color) value);
                return this;
            };
        });
    }

    @Override
    protected @NonNull CategoryConfiguration getConfiguration() {
        // Reads the live category configuration through the inherited ctx; configurationUpdated
        // passes this same object to the highlight manager.
        return ctx.getConfiguration().getCategoryConfiguration();
    }

    @Override
    protected @NonNull CategoryConfiguration newConfiguration() {
        // Gives the base panel a fresh CategoryConfiguration instance, separate from the live one.
        return new CategoryConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull CategoryConfiguration configuration) {
        // The table's current rows, including unsaved edits from the category dialogs, become the
        // configuration's categories.
        configuration.setCategories(tableModel.getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull CategoryConfiguration configuration) {
        final java.util.List<com.solsavo.config.Category> rows = new java.util.ArrayList<>();
        for (com.solsavo.config.Category category : configuration.getCategories()) {
            // edited copies; the configuration changes on save only
            rows.add((com.solsavo.config.Category) category.copy());
        }
        // Replacing the rows drops whatever was in the table before, so re-applying a
        // configuration discards edits that were not yet saved.
        tableModel.setRows(rows);
    }

    @Override
    protected void configurationUpdated() {
        // save() has already changed the configuration's own CategoryConfiguration, so setting it
        // again fires no change event; the highlight manager is handed the saved rules directly.
        CharlesGUIContext.getGUIContext().getHighlightManager().setConfiguration(getConfiguration());
    }

    /**
     * Draws a 200x16 swatch filled with the colour and outlined in black. The outline uses 199x15
     * because drawRect covers width+1 by height+1 pixels, so the border lands on the image's last
     * column and row.
     */
    public static ImageIcon createColorIcon(Color color) {
        BufferedImage image = new BufferedImage(200, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(color != null ? color : Color.WHITE);
        g.fillRect(0, 0, 200, 16);
        g.setPaint(Color.BLACK);
        g.drawRect(0, 0, 199, 15);
        return new ImageIcon(image);
    }

    /**
     * Three columns in fixed order: colour (0), location (1) and the conditions joined into one
     * string (2).
     */
    static class CategoryTableModel extends AbstractRowsTableModel<Category> {

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Object getValueAt(int row, int column) {
            Category category = rows.get(row);
            // A null row leaves every cell of that row empty.
            if (category == null) {
                return null;
            }

            switch (column) {
                case 0:
                    return category.getColor();
                case 1:
                    return category.getLocation();
                case 2:
                    // With no conditions (null or empty) the cell is empty, and one condition
                    // shows its toString. Several are joined with " and ", so conditions A, B and
                    // C show as "A and B and C".
                    List<CategoryCondition> conditions = category.getConditions();
                    if (conditions == null) {
                        return null;
                    }

                    switch (conditions.size()) {
                        case 0:
                            return null;
                        case 1:
                            return conditions.get(0).toString();
                        default:
                            // The flag puts the separator only between items, never before the
                            // first.
                            boolean first = true;
                            final StringBuilder sb = new StringBuilder();
                            for (CategoryCondition condition : conditions) {
                                if (first) {
                                    first = false;
                                } else {
                                    sb.append(" and ");
                                }
                                sb.append(condition);
                            }
                            return sb.toString();
                    }
            }

            // Reached for any column other than 0 to 2.
            return null;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Must match getValueAt; Color.class for column 0 is what selects the colour renderer
            // installed in the outer constructor.
            switch (column) {
                case 0:
                    return Color.class;
                case 1:
                    return String.class;
                case 2:
                    return String.class;
            }
            return null;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Color";
                case 1:
                    return "Location";
                case 2:
                    return "Conditions";
            }
            return null;
        }

        /**
         * Supplies the blank Category that a newly added row starts from.
         */
        @Override
        public Category newRow() {
            return new Category();
        }
    }

    /**
     * Dialog form for one Category with a location editor, a conditions table and a colour picker.
     * Nothing is written to the category until save().
     */
    static class CategoryPanel extends AbstractSettingsFormPanel<Category> {

        private final LocationEditorPanel source;
        /**
         * Only the preset colours, and an edited category's own colour, can be picked. Choosing the
         * null entry saves a null colour.
         */
        private final JComboBox<Color> colorPicker = new JComboBox<>(HighlightSettingsPanel.presetColors);
        /**
         * Holds clones of the edited category's conditions; save() hands these rows to the
         * category.
         */
        private final ConditionTableModel tableModel = new ConditionTableModel();

        /**
         * The object given to setValue; getValue returns it and save() writes the form into it.
         */
        private Category category;

        CategoryPanel(Component parent) {
            super("Edit Category", parent);
            setHelp(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_HELP));

            source = new LocationEditorPanel("Location");
            add(source.getPanel());

            // The conditions group reuses the add/remove/up/down helper. Each condition row is
            // edited in a ConditionPanel whose parent is this panel.
            JPanel conditionsPanel = new JPanel(FormUtils.createFormLayout("ins " + UIUtils.getDefaultInsets(), null, false, true));
            UIUtils.setGroupBoxTitle(conditionsPanel, "Conditions");
            BaseTableHelper helper = new AddRemoveUpDownTableHelper<>(tableModel);
            helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new ConditionPanel(this)));
            helper.attachTo(conditionsPanel);
            add(conditionsPanel);

            // Calling super first keeps the list's selection colours. The text is then cleared and
            // replaced by a swatch icon, so a null entry shows as a white swatch.
            colorPicker.setRenderer(new DefaultListCellRenderer() {
                @Override
                public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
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
            // The blurb panel is added only when the bundle string is non-null and non-empty.
            if (blurb != null && blurb.length() > 0) {
                final JPanel blurbPanel = new JPanel(FormUtils.createZeroInsetLayout());
                blurbPanel.add(FormUtils.createWideTextArea(blurb), "width 400lp!, left");
                add(blurbPanel);
            }
        }

        @Override
        public void setValue(Category category) {
            // The category and its conditions list must be non-null, because the location, colour
            // and conditions are read from them without checks.
            this.category = category;

            source.setLocation(category.getLocation());
            // A non-editable combo box ignores a non-null colour that is not in its list, so such a
            // colour is added to the list and then selected.
            colorPicker.setSelectedItem(category.getColor());
            // Objects.equals also covers a null colour. Colours added here stay in this picker's
            // list for later setValue calls on the same panel instance.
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
            // Location, colour and conditions are overwritten together; a null picker entry stores
            // a null colour. This always returns true.
            category.setLocation(source.getLocation());
            category.setColor((Color) colorPicker.getSelectedItem());
            category.setConditions(tableModel.getRows());
            return true;
        }

    }

    /**
     * Two columns: the condition's field (0) and its comparison (1).
     */
    static class ConditionTableModel extends AbstractRowsTableModel<CategoryCondition> {

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int column) {
            CategoryCondition value = rows.get(row);
            switch (column) {
                case 0:
                    // A null type leaves the Field cell empty. The header types add the header
                    // name, so a request-header condition named Accept shows its type text
                    // followed by ": Accept".
                    if (value.getType() != null) {
                        switch (value.getType()) {
                            case REQUEST_METHOD:
                            case RESPONSE_CODE:
                            case TAG:
                                return value.getType().toString();
                            case REQUEST_HEADER:
                            case RESPONSE_HEADER:
                                return value.getType().toString() + ": " + value.getHeaderName();
                        }
                    }
                    return null;
                case 1:
                    // The Condition column is prefixed with "!= " when negated and "= " otherwise,
                    // so a negated value of 404 shows as "!= 404".
                    return (value.isNegated() ? "!= " : "= ") + value.getValue();
            }
            return null;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                    return String.class;
                case 1:
                    return String.class;
            }
            return null;
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return "Field";
                case 1:
                    return "Condition";
            }
            return null;
        }

        @Override
        public CategoryCondition newRow() {
            return new CategoryCondition();
        }
    }

    /**
     * Editor for one CategoryCondition: its type, header name, value and match options.
     */
    static class ConditionPanel extends AbstractSettingsFormPanel<CategoryCondition> {
        private CategoryCondition condition;

        /**
         * Offers every ConditionType constant in declaration order.
         */
        private final JComboBox<CategoryConfiguration.ConditionType> type = new JComboBox<>(CategoryConfiguration.ConditionType.values());
        final JTextField name = new JTextField();
        private final JTextField value = new JTextField();
        private final JCheckBox regex = new JCheckBox("Regex");
        private final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
        private final JCheckBox matchWholeValue = new JCheckBox("Match whole value");
        private final JRadioButton matches = new JRadioButton("Matches");
        private final JRadioButton doesNotMatch = new JRadioButton("Does not match"); // aka negated

        /**
         * Red, initially hidden area that shows the regex syntax error message.
         */
        private final JTextArea matchHelp;

        ConditionPanel(Component parent) {
            super("Edit Condition", parent);
            setPreferredSize(new Dimension(400, 0));
            // With hidemode 3 in the layout, invisible components take no space, so the hidden
            // matchHelp leaves no empty row.
            setLayout(FormUtils.createCenteredLayout("ins " + UIUtils.getDefaultInsets() + ",hidemode 3"));
            setHelp(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_HELP));

            matchHelp = FormUtils.createSmallMonospaceTextArea("");
            matchHelp.setForeground(Color.red);
            matchHelp.setVisible(false);
            value.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
                // every edit rechecks the regex
                @Override
                public void insertUpdate(javax.swing.event.DocumentEvent e) {
                    validateRegex();
                }

                @Override
                public void removeUpdate(javax.swing.event.DocumentEvent e) {
                    validateRegex();
                }

                // Plain-text documents report content changes through insert and remove, so this
                // case has nothing to check.
                @Override
                public void changedUpdate(javax.swing.event.DocumentEvent e) {
                }
            });
            regex.addItemListener(new ConditionPanelItemListener(this));


            // The group keeps the two radio buttons exclusive, so save() reads negation from
            // doesNotMatch alone; matches starts selected.
            final ButtonGroup bg = new ButtonGroup();
            bg.add(matches);
            bg.add(doesNotMatch);
            matches.setSelected(true);

            // Labels go in "label" cells next to their fields. "skip 1,split 2,span" places the
            // radio pair in the field column, and the three checkboxes are placed the same way.
            add(new JLabel("Type:"), "label");
            add(type);
            add(new EnableAwareJLabel("Name:", name), "label");
            add(name, new CC().grow());
            add(matches, "skip 1,split 2,span");
            add(doesNotMatch);
            add(new JLabel("Value:"), "label");
            add(value, new CC().grow());
            add(regex, "skip 1,split 3,span");
            add(matchWholeValue);
            add(caseSensitive);
            add(matchHelp, "left,span,grow");

            UIUtils.styleTextField(name);
            UIUtils.styleTextField(value);

            UIUtils.styleCheckBox(regex);
            UIUtils.styleCheckBox(matchWholeValue);
            UIUtils.styleCheckBox(caseSensitive);

            final String blurb = BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_EDITOR_BLURB);
            if (blurb != null && blurb.length() > 0) {
                final JPanel blurbPanel = new JPanel(FormUtils.createZeroInsetLayout());
                blurbPanel.add(FormUtils.createWideTextArea(blurb), "width 400lp!, left");
                add(blurbPanel);
            }

            // The type listener is registered before the default RESPONSE_CODE is selected, so
            // changing away from the combo's initial item also reaches the listener.
            type.addItemListener(new ConditionTypeItemListener(this));
            type.setSelectedItem(CategoryConfiguration.ConditionType.RESPONSE_CODE);
        };

        /**
         * Only when Regex is ticked is the value compiled; a syntax error shows its message and a
         * valid pattern clears it. An empty value compiles, so it never shows an error.
         */
        final void validateRegex() {
            if (regex.isSelected()) {
                try {
                    Pattern.compile(value.getText());
                    showMatchHelp(null);
                } catch (PatternSyntaxException e) {
                    showMatchHelp(e.getMessage());
                }
            } else {
                showMatchHelp(null);
            }
        }

        private void showMatchHelp(String string) {
            final boolean prevVisible = matchHelp.isVisible();
            final boolean visible = string != null;
            matchHelp.setText(string);
            matchHelp.setVisible(visible);

            // resize the enclosing dialog so the message fits, never narrowing it
            if (prevVisible || visible) {
                final Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, matchHelp);
                if (dialog != null) {
                    Dimension preferredSize = dialog.getPreferredSize();
                    preferredSize.width = Math.max(preferredSize.width, dialog.getWidth());
                    dialog.setPreferredSize(preferredSize);
                    dialog.pack();
                    dialog.setPreferredSize(null);
                }
            }
        }

        @Override
        public void setValue(CategoryCondition value) {
            condition = value;
            // A condition with no type shows RESPONSE_CODE, the same default the constructor
            // selects.
            type.setSelectedItem(condition.getType() != null ? condition.getType() : CategoryConfiguration.ConditionType.RESPONSE_CODE);
            name.setText(condition.getHeaderName());
            this.value.setText(condition.getValue());
            regex.setSelected(condition.isRegex());
            caseSensitive.setSelected(condition.isCaseSensitive());
            matchWholeValue.setSelected(condition.isMatchWholeValue());
            doesNotMatch.setSelected(condition.isNegated());
        }

        @Override
        public CategoryCondition getValue() {
            return condition;
        }

        @Override
        public boolean preSave() throws SettingsException {
            return super.preSave();
        }

        @Override
        public boolean save() {
            // Every control is written back into the object given to setValue. The header name is
            // stored whatever the type, and the method always returns true.
            condition.setType((CategoryConfiguration.ConditionType) type.getSelectedItem());
            condition.setHeaderName(name.getText());
            condition.setValue(value.getText());
            condition.setRegex(regex.isSelected());
            condition.setCaseSensitive(caseSensitive.isSelected());
            condition.setMatchWholeValue(matchWholeValue.isSelected());
            condition.setNegated(doesNotMatch.isSelected());
            return true;
        }
    }
}
