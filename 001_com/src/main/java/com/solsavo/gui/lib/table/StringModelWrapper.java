/*
 * Adapts the owning PaddedRowSorter's model for sorting and exposes all rows except the last
 * extraRowCount, so those trailing rows take no part in sorting or filtering. A missing model
 * counts as zero rows and zero columns. Cell text comes from the sorter's string converter when
 * one is set, and otherwise from toString; a null from either path becomes an empty string.
 */
package com.solsavo.gui.lib.table;

import javax.swing.DefaultRowSorter;
import javax.swing.table.TableStringConverter;

final class StringModelWrapper extends PaddedRowSorter.Wrapper {
	private PaddedRowSorter owner;

	StringModelWrapper(PaddedRowSorter owner) {
		super();
		this.owner = owner;
	}

	public final int getColumnCount() {
		if (this.owner.model == null) {
			return 0;
		}
		return this.owner.model.getColumnCount();
	}

	public final int getRowCount() {
		if (this.owner.model == null) {
			return 0;
		}
		// Example: 20 model rows with extraRowCount 3 expose 17 rows, indices 0 to 16.
		return this.owner.model.getRowCount() - this.owner.extraRowCount;
	}

	public final Object getValueAt(int row, int column) {
		return this.owner.model.getValueAt(row, column);
	}

	public final String getStringValueAt(int row, int column) {
		final TableStringConverter converter = this.owner.getStringConverter();
		if (converter != null) {
			// Use the converter
			String value = converter.toString(this.owner.model, row, column);
			if (value != null) {
				return value;
			}
			return "";
		}
		// No converter, use getValueAt followed by toString
		Object o = getValueAt(row, column);
		if (o == null) {
			return "";
		}
		String string = o.toString();
		if (string == null) {
			return "";
		}
		return string;
	}

	public final Object getIdentifier(int index) {
		// Each column is identified by its own index.
		return index;
	}

	public final Object getModel() {
		return this.owner.model;
	}
}
