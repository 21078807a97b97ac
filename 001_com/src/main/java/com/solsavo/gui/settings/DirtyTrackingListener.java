/*
 * After every item change, sets the select-all box's state again: it calls setDirty when isDirty
 * reports true and setClean otherwise.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DirtyTrackingListener implements ItemListener {
	private ImportExportDialog.SelectAllCheckBox box;

	DirtyTrackingListener(ImportExportDialog.SelectAllCheckBox box) {
		this.box = box;
	}

	@Override
	public final void itemStateChanged(ItemEvent i) {
		if (box.isDirty()) {
			box.setDirty();
		} else {
			box.setClean();
		}
	}
}
