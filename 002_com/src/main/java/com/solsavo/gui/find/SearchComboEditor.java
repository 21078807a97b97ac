/*
 * Combo box editor that shows a SearchSummary as its raw search text, not its HTML toString, in a
 * 20-column text field.
 */
package com.solsavo.gui.find;

import java.util.Objects;

import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

final class SearchComboEditor extends BasicComboBoxEditor {

	SearchComboEditor(AdvancedFindDialog dialog) {
		// The dialog is only null-checked, never stored.
		Objects.requireNonNull(dialog);
	}
	
	@Override
	public final JTextField createEditorComponent() {
		return new JTextField(20);
	}
	
	@Override
	public final Object getItem() {
		return super.getItem();
	}
	
	@Override
	public final void setItem(Object item) {
		// Other items, such as plain strings, pass through unchanged.
		if (item instanceof SearchSummary) {
			super.setItem(((SearchSummary) item).getSearchText());
		} else {
			super.setItem(item);
		}
	}

}
