package com.solsavo.gui.settings;

import com.solsavo.config.CategoryCondition;
import com.solsavo.gui.lib.table.AbstractRowsTableModel;

/**
 * Rows of the conditions table: the field tested and the comparison.
 */
class HighlightSettingsPanel$ConditionTableModel extends AbstractRowsTableModel<CategoryCondition> {

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Rows are used without a null check, so every row must be non-null.
        CategoryCondition value = rows.get(row);
        switch (column) {
            case 0:
                // A null type, or one not listed below, gives an empty cell. Header types add ": "
                // and the header name to the type's text.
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
                // A negated condition reads "!= 404" and any other "= 404". A null value prints as
                // "null".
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
