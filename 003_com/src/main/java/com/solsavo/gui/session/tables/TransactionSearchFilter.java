/*
 * Navigator filter that accepts a node when any column value, turned into a string, matches the
 * pattern. Values are read per node through getValueAt(col, node) up to getColumnCount, so the
 * custom columns of the extending model are searched too. Null values are skipped.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.navigator.AbstractNavigatorTable;
import com.solsavo.gui.navigator.TableSource;
import com.solsavo.gui.navigator.TextMatcher;
import com.solsavo.model.ModelNode2;

import org.eclipse.jdt.annotation.NonNull;

public final class TransactionSearchFilter extends AbstractNavigatorTable {
	public TransactionSearchFilter(final TableSource<ModelNode2> ts) {
		super(ts, ModelNode2.class);
	}

	@Override
	protected final boolean matches(final TextMatcher searcher, final Object pattern, final @NonNull Object obj) {
		final ModelNode2 node = (ModelNode2) obj;
		// The table must be a MemoryJTable backed by a SessionSequenceTableModel; otherwise the
		// casts throw.
		final SessionSequenceTableModel ym = (SessionSequenceTableModel) ((MemoryJTable)table).getModel();
		final int colCount = ym.getColumnCount();
		for (int x = 0; x < colCount; x++) {
			final Object z = ym.getValueAt(x, node);
			if (z != null) {
				final String y = z.toString();
				if (y != null && searcher.accept(pattern, y)) {
					return true;
				}
			}
		}
		return false;
	}
}
