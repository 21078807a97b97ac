package com.solsavo.gui.settings;

import com.solsavo.config.Category;
import com.solsavo.config.CategoryCondition;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

import java.awt.Color;
import java.util.List;

/**
 * Rows of the highlight table: column 0 is the colour, 1 the location, and 2 a one-line summary of
 * the conditions.
 */
class HighlightSettingsPanel$CategoryTableModel extends AbstractRowsTableModel<Category> {

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Category category = rows.get(row);
        // A null row shows as empty cells in every column.
        if (category == null) {
            return null;
        }

        switch (column) {
            case 0:
                return category.getColor();
            case 1:
                return category.getLocation();
            case 2:
                List<CategoryCondition> conditions = category.getConditions();
                if (conditions == null) {
                    return null;
                }

                // No conditions give an empty cell and one gives its text. Several are joined with
                // " and ", so conditions A, B, C give "A and B and C".
                switch (conditions.size()) {
                    case 0:
                        return null;
                    case 1:
                        return conditions.get(0).toString();
                    default:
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

        return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                // Returning Color.class makes the table use the panel's Color renderer for this
                // column.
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

    @Override
    public Category newRow() {
        return new Category();
    }
}
