/*
 * Lower-cases each debounced text and applies it as the field's filter, with the filtering flag
 * set only during that call.
 */
package com.solsavo.gui.lib;

final class AutocompleteFilterListener extends DebouncedDocumentListener {

	private JAutocompleteTextField field;

	AutocompleteFilterListener(JAutocompleteTextField field) {
		this.field = field;
	}

	@Override
	public final void onDebouncedText(String text) {
		field.filtering = true;
		try {
			field.applyFilter(text.toLowerCase());
		} finally {
			field.filtering = false;
		}
	}

}
