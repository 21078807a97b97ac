/*
 * Reapplies the frame's combined sequence filter to the sequence tree whenever a table column is
 * added or removed; selection, move and margin changes are ignored.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.session.sequence.AbstractSessionTreeSync;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnModelListener implements TableColumnModelListener {
	private AbstractSessionTreeSync target;
	private AbstractSessionFrame frame;
	
	ColumnModelListener(AbstractSessionFrame frame, AbstractSessionTreeSync target) {
		this.frame = frame;
		this.target = target;
	}
	
	@Override
	public final void columnAdded(TableColumnModelEvent e) {
		// A fresh filter is requested from the frame on each event, so whatever it reads from the
		// frame is taken after the column change.
		this.target.setFilter(this.frame.combinedSequenceFilter());
	}

	@Override
	public final void columnRemoved(TableColumnModelEvent e) {
		this.target.setFilter(this.frame.combinedSequenceFilter());
	}

	@Override
	public final void columnSelectionChanged(ListSelectionEvent e) {
		
	}

	@Override
	public final void columnMoved(TableColumnModelEvent e) {
		
	}

	@Override
	public final void columnMarginChanged(ChangeEvent e) {
		
	}
}
