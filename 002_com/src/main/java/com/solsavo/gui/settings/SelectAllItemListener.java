/*
 * Forwards each item change of a SelectAllCheckBox back to that checkbox by reapplying its current
 * dirty state.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class SelectAllItemListener implements ItemListener {
	private SelectAllCheckBox checkBox;

	SelectAllItemListener(SelectAllCheckBox selectAllCheckBox) {
		Objects.requireNonNull(selectAllCheckBox);

		checkBox = selectAllCheckBox;
	}

	@Override
	public final void itemStateChanged(ItemEvent itemEvent) {
		// A dirty box is set dirty again, and any other box is set clean.
		if (checkBox.isDirty()) {
			checkBox.setDirty();
		} else {
			checkBox.setClean();
		}
	}
}
