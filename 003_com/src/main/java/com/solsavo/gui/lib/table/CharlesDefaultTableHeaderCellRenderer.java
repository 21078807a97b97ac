/*
 * Header renderer that reuses the cell renderer's text handling and, when the table has a row
 * sorter, gives the column holding the primary sort key a border showing the sort direction. The
 * three shared instances differ only in alignment.
 */
package com.solsavo.gui.lib.table;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;

public class CharlesDefaultTableHeaderCellRenderer extends CharlesDefaultTableCellRenderer {
	public static final CharlesDefaultTableHeaderCellRenderer LEFT = new CharlesDefaultTableHeaderCellRenderer(
			SwingConstants.LEFT);
	public static final CharlesDefaultTableHeaderCellRenderer CENTER = new CharlesDefaultTableHeaderCellRenderer(
			SwingConstants.CENTER);
	public static final CharlesDefaultTableHeaderCellRenderer RIGHT = new CharlesDefaultTableHeaderCellRenderer(
			SwingConstants.RIGHT);

	public CharlesDefaultTableHeaderCellRenderer(int align) {
		super(align);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		var jComponent = (JComponent) super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);
		var header = table.getTableHeader();

		// no sort marker when painting for print
		if (!header.isPaintingForPrint() && table.getRowSorter() != null) {
			List<? extends RowSorter.SortKey> sortKeys;
			// Only the first sort key counts; its model column is compared with this view column
			// converted to a model index, so the marker follows the column even after columns are
			// reordered. Any other column gets null and no sort border.
			SortOrder sortOrder = (table != null && table.getRowSorter() != null)
					// We've got a sort, is this column in it?
					? (!(sortKeys = table.getRowSorter().getSortKeys()).isEmpty()
							&& sortKeys.get(0).getColumn() == table.convertColumnIndexToModel(column))
									? sortKeys.get(0).getSortOrder()
									: null
					: null;
			if (sortOrder != null) {
				// The border is built with this renderer's alignment, which decides which side the
				// arrow is painted on.
				jComponent.setBorder(new TableHeaderCellBorder(getHorizontalAlignment(), sortOrder));
			}
		}
		return jComponent;
	}
}
