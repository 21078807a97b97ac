/*
 * Rebuilds the highlight filter held by the session tree sync object whenever a column is added to
 * or removed from the table column model. Each time it asks the frame for a freshly built filter
 * and hands it over. Selection, move and margin events are ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnChangeListener implements TableColumnModelListener {
	private AbstractSessionTreeSync columnSettings;
	private AbstractSessionFrame frame;

	ColumnChangeListener(AbstractSessionFrame frame, AbstractSessionTreeSync columnSettings) {
		this.columnSettings = columnSettings;
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public final void columnAdded(TableColumnModelEvent e) {
		// A new filter is built on each event, and the event itself is never inspected.
		columnSettings.setHighlightFilter(this.frame.createHighlightFilter());
	}

	@Override
	public final void columnSelectionChanged(ListSelectionEvent e) {
	}

	@Override
	public final void columnRemoved(TableColumnModelEvent e) {
		columnSettings.setHighlightFilter(this.frame.createHighlightFilter());
	}

	@Override
	public final void columnMoved(TableColumnModelEvent e) {
	}

	@Override
	public final void columnMarginChanged(ChangeEvent e) {
	}
}
