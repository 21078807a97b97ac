/*
 * Once typing pauses, filters the text field's options by the lower-cased text, with the field's
 * filtering flag raised for the duration of the call.
 */
package com.solsavo.gui.lib;

import java.util.Objects;

final class AutocompleteFilter extends DebouncedTextListener {
	private JAutocompleteTextField textField;

	AutocompleteFilter(JAutocompleteTextField textField) {
		this.textField = Objects.requireNonNull(textField);
	}

	@Override
	public final void onTextSettled(String newText) {
		textField.filtering = true;
		try {
			textField.filterOptions(newText.toLowerCase());
		} finally {
			// Cleared in finally so an exception from filterOptions cannot leave the flag set.
			textField.filtering = false;
		}
	}
}
