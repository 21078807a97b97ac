/*
 * Shows or hides the protobuf options of a content type row as the protobuf type is selected or
 * deselected, then repacks the enclosing dialog to fit.
 */
package com.solsavo.gui.transaction.viewers;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class ProtobufToggleListener implements ItemListener {
	private ViewerContentTypeSelector row;

	ProtobufToggleListener(ViewerContentTypeSelector row) {
		this.row = Objects.requireNonNull(row);
	}

	@Override
	public final void itemStateChanged(ItemEvent e) {
		// A combo box change fires a deselect for the old item and a select for the new one, so
		// only events for PROTOBUF matter here.
		if (e.getItem() == null || !e.getItem().equals(TransactionViewer.ViewerContentType.PROTOBUF)) return;

		boolean display = e.getStateChange() == ItemEvent.SELECTED;
		if (this.row.optionsPanel.isMessageTypeVisible() != display) {
			this.row.optionsPanel.setControlsVisible(display);
			Dialog dialog = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, this.row.typeCombo);
			if (dialog != null) {
				dialog.pack();
			}
		}
	}
}
