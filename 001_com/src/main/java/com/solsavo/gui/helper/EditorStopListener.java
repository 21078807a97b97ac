/*
 * Rechecks the Remove button of a CellEditorAttacher whenever a cell edit ends, committed or
 * cancelled; both callbacks hand the owner's button and table to the same BaseTableHelper check.
 */
package com.solsavo.gui.helper;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Updates the Remove button once an edit in the table ends.
 */
final class EditorStopListener implements CellEditorListener {

	private final CellEditorAttacher owner;

	EditorStopListener(CellEditorAttacher owner) {
		this.owner = owner;
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		BaseTableHelper.updateRemoveButton(owner.button, owner.table);
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
		BaseTableHelper.updateRemoveButton(owner.button, owner.table);
	}
}
