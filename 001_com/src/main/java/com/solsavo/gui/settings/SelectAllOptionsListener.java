/*
 * Copies the select-all box's state onto each enabled child option box; disabled options keep
 * their own state.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectAllOptionsListener implements ItemListener {
	private ImportExportDialog.SelectAllCheckBox box;

	SelectAllOptionsListener(ImportExportDialog.SelectAllCheckBox box) {
		this.box = box;
	}

	@Override
	public final void itemStateChanged(ItemEvent i) {

		final boolean selected = box.isSelected();
		for (ImportExportDialog.OptionCheckBox cbOption : box.children) {
			if (cbOption.isEnabled()) {
				cbOption.setSelected(selected);
			}
		}

		// The box is marked clean afterwards because every enabled child now matches it.
		box.setClean();
	}
}
