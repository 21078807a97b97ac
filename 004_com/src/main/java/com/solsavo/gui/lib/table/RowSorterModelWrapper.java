/*
 * Gives OffsetRowSorter a model view that leaves the last rowOffset rows out of sorting.
 * getRowCount subtracts the offset from the model's count, so the sorter sorts and filters only
 * the leading rows, while OffsetRowSorter maps the trailing ones to themselves. Values come
 * straight from the sorter's current model field, and a null model reports zero rows and columns.
 */
package com.solsavo.gui.lib.table;

import java.util.Objects;

import javax.swing.DefaultRowSorter;
import javax.swing.table.TableStringConverter;

final class RowSorterModelWrapper extends DefaultRowSorter.ModelWrapper {
    private OffsetRowSorter sorter;

    RowSorterModelWrapper(OffsetRowSorter rowSorter) {
        super();
        Objects.requireNonNull(this.sorter = rowSorter);
    }

    @Override
    public final int getColumnCount() {
        if (this.sorter.model == null) {
            return 0;
        } else {
            return this.sorter.model.getColumnCount();
        }
    }

    @Override
    public final int getRowCount() {
        if (this.sorter.model == null) {
            return 0;
        } else {
            // Example: a 12-row model with offset 2 exposes 10 rows; model rows 10 and 11 stay out
            // of sorting.
            return this.sorter.model.getRowCount() - this.sorter.rowOffset;
        }
    }

    @Override
    public final Object getValueAt(int row, int column) {
        return this.sorter.model.getValueAt(row, column);
    }

    @Override
    public final String getStringValueAt(int row, int column) {
        String string;
        // A string converter, when set, decides the text; a null result becomes "" so comparisons
        // never receive null.
        TableStringConverter converter = this.sorter.getStringConverter();
        if (converter != null) {
            if ((string = converter.toString(this.sorter.model, row, column)) != null) {
                return string;
            } else {
                return "";
            }
        }
        Object value = this.getValueAt(row, column);
        if (value == null) {
            return "";
        } else {
            if ((string = value.toString()) != null) {
                return string;
            } else {
                return "";
            }
        }
    }

    @Override
    public final Object getIdentifier(int row) {
        // The identifier of a row is its model index.
        return row;
    }

    @Override
    public final Object getModel() {
        return this.sorter.model;
    }
}
