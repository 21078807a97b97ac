/*
 * Adapts the owner's current table model for a DefaultRowSorter while leaving the trailing
 * hiddenRowCount rows out of the count the sorter sees. Values come straight from the model, and
 * string values go through the owner's converter when one is set.
 */
package com.solsavo.gui.lib.table;

import java.util.Objects;

import javax.swing.DefaultRowSorter;

final class HiddenRowsModelWrapper extends DefaultRowSorter.ModelWrapper {
	private FilteredTableHolder owner;

	HiddenRowsModelWrapper(FilteredTableHolder owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public final int getColumnCount() {
		return (owner.model == null) ? 0 : owner.model.getColumnCount();
	}

	@Override
	public final int getRowCount() {
		// Example: 10 model rows with 2 hidden report 8, so the sorter visits only rows 0 to 7.
		return (owner.model == null) ? 0 : (owner.model.getRowCount() - owner.hiddenRowCount);
	}

	@Override
	public final Object getValueAt(int row, int column) {
		return owner.model.getValueAt(row, column);
	}

	/**
	 * Null values and null strings both become empty text, so sorting and filtering never see
	 * null.
	 */
	@Override
	public final String getStringValueAt(int row, int column) {
		var converter = owner.getStringConverter();
		if (converter == null) {
			var value = getValueAt(row, column);
			if (value == null) {
				return "";
			}
			var string = value.toString();
			return (string == null) ? "" : string;
		}
		var sv = converter.toString(owner.model, row, column);
		return (sv == null) ? "" : sv;
	}

	@Override
	public final Object getIdentifier(int index) {
		// Columns are identified by their index.
		return index;
	}

	@Override
	public final Object getModel() {
		return owner.model;
	}
}
