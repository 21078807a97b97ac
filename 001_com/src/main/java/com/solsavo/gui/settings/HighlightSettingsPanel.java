package com.solsavo.gui.settings;

import com.solsavo.Strings_;
import com.solsavo.config.Category;
import com.solsavo.config.CategoryConfiguration;
import com.solsavo.gui.CharlesGUIContext;
import com.solsavo.gui.helper.AddRemoveUpDownTableHelper;
import com.solsavo.gui.helper.BaseTableHelper;
import com.solsavo.gui.lib.table.CharlesDefaultTableCellRenderer;
import com.solsavo.gui.lib.table.CheckableTableModel;
import com.solsavo.gui.utils.FormUtils;
import com.solsavo.i18n.BundleUtils;
import com.xk72.util.ListUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Settings page for highlight categories. The table edits a working list of Category rows, and
 * updateConfiguration writes that list back into the CategoryConfiguration.
 */
public class HighlightSettingsPanel extends AbstractImportExportSettingsPanel<CategoryConfiguration> {
    // the null entry is drawn as white
    static final Color[] presetColors = new Color[] {
        null, new Color(0xb3e2cd), new Color(0xfdcdac), new Color(0xcbd5e8),
        new Color(0xf4cae4), new Color(0xe6f5c9), new Color(0xfff2ae),
        new Color(0xf1e2cc), new Color(0xcccccc)
    };

    private final HighlightSettingsPanel$CategoryTableModel tableModel = new HighlightSettingsPanel$CategoryTableModel();

    public HighlightSettingsPanel() {
        super(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_NAME));

        this.setHelp(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_HELP));

        this.add(FormUtils.createWideTextArea(BundleUtils.getString(Strings_.SETTINGS_HIGHLIGHT_BLURB)));

        BaseTableHelper helper = new AddRemoveUpDownTableHelper<Category>(new CheckableTableModel<Category>(tableModel));
        helper.setRowListener(SettingsFormPanelTableRowEditor.of(() -> new HighlightSettingsPanel$CategoryPanel(this)));
        helper.attachTo(this);
        JTable table = (JTable) helper.getTable();
        // Paints the Color column, column 0 of the category table, as a solid fill. Super is not
        // called, so the cell shows only the colour, even when selected.
        table.setDefaultRenderer(Color.class, new CharlesDefaultTableCellRenderer() {
            @Override
            public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                setBorder(new EmptyBorder(2, 2, 2, 2));
                // A null colour passes null to setBackground, so the cell takes the inherited
                // background rather than the white used by createColorIcon.
                setBackground((Color) value);
                return this;
            };
        });
    }

    @Override
    protected @NonNull CategoryConfiguration getConfiguration() {
        return ctx.getConfiguration().getCategoryConfiguration();
    }

    @Override
    protected @NonNull CategoryConfiguration newConfiguration() {
        return new CategoryConfiguration();
    }

    @Override
    protected void updateConfiguration(@NonNull CategoryConfiguration configuration) {
        configuration.setCategories(tableModel.getRows());
    }

    @Override
    protected void applyConfiguration(@NonNull CategoryConfiguration configuration) {
        // Replaces every table row with the configuration's categories.
        final java.util.List<com.solsavo.config.Category> rows = new java.util.ArrayList<>();
        for (com.solsavo.config.Category category : configuration.getCategories()) {
            // edited copies; the configuration changes on save only
            rows.add((com.solsavo.config.Category) category.copy());
        }
        tableModel.setRows(rows);
    }

    @Override
    protected void configurationUpdated() {
        // save() has already changed the configuration's own CategoryConfiguration, so setting it
        // again fires no change event; the highlight manager is handed the saved rules directly.
        CharlesGUIContext.getGUIContext().getHighlightManager().setConfiguration(getConfiguration());
    }

    /**
     * Builds a 200x16 swatch for the colour picker, filled white when the colour is null. drawRect
     * covers width+1 by height+1 pixels, so 199x15 outlines exactly columns 0-199 and rows 0-15.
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

}
