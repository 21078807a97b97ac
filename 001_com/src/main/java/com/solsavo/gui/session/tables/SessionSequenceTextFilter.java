/*
 * Decides whether a node matches a search by rendering each column's value the way the table
 * would, then testing the resulting label text with the TextMatcher. It assumes the table is a
 * MemoryJTable whose model is a SessionSequenceTableModel.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.navigator.NavigableList;
import com.solsavo.gui.navigator.NavigatorJTable;
import com.solsavo.gui.navigator.TextMatcher;
import com.solsavo.model.ModelNode2;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionSequenceTextFilter extends NavigatorJTable {

	public SessionSequenceTextFilter(NavigableList<ModelNode2> matchingList) {
		super(matchingList, ModelNode2.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final boolean matchesCell(TextMatcher textMatcher, Object context, @NonNull Object item) {
		ModelNode2 node = (ModelNode2) item;
		// Only columns still in the column model are searched, so columns removed from view never
		// match; the first matching column ends the loop.
		for (Enumeration<TableColumn> ecolumns = ((MemoryJTable) table).getColumnModel().getColumns(); ecolumns.hasMoreElements();) {
			TableColumn col = ecolumns.nextElement();
			Object value = ((SessionSequenceTableModel) ((MemoryJTable) table).getModel()).getValueAt(col.getModelIndex(), node);

			TableCellRenderer cellRenderer = col.getCellRenderer();
			if (cellRenderer == null) {
				// With no renderer set on the column, the table's default renderer for the
				// column's class is used instead.
				cellRenderer = ((MemoryJTable) table)
						.getDefaultRenderer(((MemoryJTable) table).getModel().getColumnClass(col.getModelIndex()));
			}

			Component cellRendererComponent = cellRenderer.getTableCellRendererComponent(table, value, false, false, -1,
					-1);
			// A renderer whose component is not a JLabel adds nothing to the match.
			if (cellRendererComponent instanceof JLabel) {
				String text = ((JLabel) cellRendererComponent).getText();
				if (text != null && textMatcher.accept(context, text)) {
					return true;
				}
			}

		}
		return false;
	}

}
