/*
 * Search matcher that accepts a Kywp when the text of any of its column values in the session
 * table's model is accepted.
 */
package com.solsavo.gui.session.tables;

import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.navigator.Xido;
import com.solsavo.model.Kywp;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionSearch extends com.solsavo.gui.navigator.ScOr {
	public SessionSearch(Xido<Kywp> search) {
		super(search, Kywp.class);
	}

	@Override
	protected final boolean VJmN(com.solsavo.gui.navigator.ftAB acceptor, Object node, @NonNull Object userObject) {
		final Kywp t = (Kywp)userObject;
		final SessionSequenceTableModel model = (SessionSequenceTableModel)((MemoryJTable)OPvq).getModel();
		final int columnCount = model.getColumnCount();
		for (int column = 0; column < columnCount; column++) {
			final Object value = model.getValueAt(column, t);
			if (value == null) continue;
			final String text = value.toString();
			if (text != null && acceptor.accept(node, text)) return true;
		}
		return false;
	}
}
