package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SearchActionListener implements ActionListener {

	private AdvancedFindDialog dialog;

	SearchActionListener(AdvancedFindDialog dialog) {
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		// The editor may hold typed text that has not been committed to the combo yet.
		Object editorItem = dialog.input.getEditor().getItem();
		Object searchSummary = dialog.input.getSelectedItem();
		boolean itemEditedInCombo = false;
		if (searchSummary instanceof SearchSummary) {
			/*
			 * Invoke equals() on the raw search text from the previously submitted query
			 * rather than the string representation of SearchSummary with HTML formatting
			 * because the editor only holds the raw text
			 */
			itemEditedInCombo = !Objects.equals(editorItem, ((SearchSummary) searchSummary).getSearchText());
		} else {
			// Plain items are compared directly; a null selection differs from any non-null editor
			// text.
			itemEditedInCombo = !Objects.equals(editorItem, searchSummary);
		}
		if (itemEditedInCombo) {
			/*
			 * Commit the edited text to the combo before searching
			 */
			dialog.input.actionPerformed(new ActionEvent(dialog.input.getEditor(), 0, ""));
		}
		// Runs only after any commit above, so the combo is up to date when options are built.
		dialog.search(dialog.buildOptions());
	}

}
