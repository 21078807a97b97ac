/*
 * A MemoryJTable for the transaction summary that sorts through a PaddedRowSorter, sizes columns
 * with TableUtils.autoSizeColumns, and shows a record's own text as the tooltip for cells whose
 * model value is a TransactionRecord.
 */
package com.solsavo.gui.transaction.summary;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.lib.table.PaddedRowSorter;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

public class SummaryJTable extends MemoryJTable {

	public SummaryJTable(TableModel model, String stateCookieKey) {
		super(model, stateCookieKey);
		// The 3 matches SummaryTableModel.getFooterRows: the Total, Grand Total and Duration rows
		// that follow the transactions.
		setRowSorter(new PaddedRowSorter<>(model, 3));
	}

	@Override
	protected void layoutColumns() {
		TableUtils.autoSizeColumns(this);
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		Point p = e.getPoint();
		int row = rowAtPoint(p);
		if (row < 0) return null;
		// Both the view row and the view column are converted to model indexes, because sorting
		// can reorder rows and columns can be moved.
		int column = convertColumnIndexToModel(columnAtPoint(p));
		Object cell = getModel().getValueAt(convertRowIndexToModel(row), column);
		// Only the Resource column holds a TransactionRecord; footer rows hold a String there and
		// get no tooltip.
		if (cell instanceof TransactionRecord) return cell.toString();
		return null;
	}
}
