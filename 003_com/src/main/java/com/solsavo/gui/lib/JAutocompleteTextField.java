/*
 * Editable combo box whose list narrows to the options matching the typed text. An
 * AutocompleteFilter on the editor document triggers filterOptions. filterOptions edits the model
 * in place, keeping entries that stay and inserting or removing the rest. It then pads the list
 * with blank rows and opens the popup when the matches fit.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.Getter;

public class JAutocompleteTextField extends JPanel {

	private DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>();
	/**
	 * While filtering is true, JComboBox's own action handling is skipped, so model changes made
	 * during filtering don't select the editor's item.
	 */
	private JComboBox<String> field = new JComboBox<String>(model) {
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if (!filtering) {
				super.actionPerformed(arg0);
			}
		}
	};
	@Getter private String[] options;
	volatile boolean filtering = false;

	public JAutocompleteTextField() {
		this(new String[0]);
	}

	public JAutocompleteTextField(String[] options) {
		super();
		this.options = options;
		field.setEditable(true);
		((JTextField)field.getEditor().getEditorComponent()).getDocument().addDocumentListener(new AutocompleteFilter(this));
		setLayout(new GridLayout(1, 1, 0, 0));
		add(field);
		filterOptions(null);
	}

	public Component getEditorComponent() {
		return field.getEditor().getEditorComponent();
	}

	public String getSelectedOption() {
		// If the typed text differs from the selection, a synthetic action makes the combo adopt
		// the typed text before it is read.
		if (!Objects.equals(field.getEditor().getItem(), field.getSelectedItem())) {
			field.actionPerformed(new ActionEvent(field.getEditor(), 0, ""));
		}
		return (String)field.getSelectedItem();
	}

	public void setSelectedOption(String option) {
		field.setSelectedItem(option);
	}

	public void setOptions(String[] newOptions) {
		model.removeAllElements();
		options = newOptions != null ? newOptions : new String[0];
		filterOptions(null);
	}

	final void filterOptions(String userInput) {
		List<String> pertinentOptions;
		// Null or empty input, or input equal to an option ignoring case, keeps every option. For
		// example, "get" against GET and POST keeps both, while "os" keeps only POST, since the
		// input is matched against the lowercased option.
		boolean isNullValue = userInput == null || userInput.isEmpty();
		boolean isFullMatch = isNullValue;
		if (!isFullMatch) {
			for (String option : options) {
				if (userInput.equalsIgnoreCase(option)) {
					isFullMatch = true;
					break;
				}
			}
		}
		pertinentOptions = new ArrayList<>(options.length);
		for (String option : options) {
			if (isFullMatch || option.toLowerCase().contains(userInput)) {
				pertinentOptions.add(option);
			}
		}
		int oldModelSize = model.getSize();
		if (pertinentOptions.isEmpty()) {
			model.removeAllElements();
			return;
		}
		// The wanted list is merged into the model in order. For example, model [a,b,c] and wanted
		// [a,c,d]: a stays, c is found at index 2 so b is removed, d is inserted, giving [a,c,d].
		int pos = 0;
		for (String option : pertinentOptions) {
			boolean found = false;
			for (int i = pos; !found && i < model.getSize(); i++) {
				if (model.getElementAt(i).equals(option)) {
					for (int j = i-1; j >= pos; j--) { // need to remove old
						model.removeElementAt(j);
					}
					found = true;
				}
			}
			if (found) { // already have the option at this position
				if (!model.getElementAt(pos).equals(option)) {
					throw new IllegalStateException();
				}
			} else {
				model.insertElementAt(option, pos);
			}
			pos++;
		}
		// Leftover entries after the last match are dropped.
		while (pos < model.getSize()) {
			model.removeElementAt(pos);
		}
		if (model.getSize() != pertinentOptions.size()) {
			throw new IllegalStateException();
		}
		// Blank rows pad the list up to min(maximum rows, total options) to keep the popup height
		// steady. For example, with 8 rows, 20 options and 3 matches, 5 blanks are added.
		int maxPopupRows = Math.min(field.getMaximumRowCount(), options.length);
		if (pos < maxPopupRows) {
			for (int i = pos; i < maxPopupRows; i++) {
				model.addElement("");
			}
		} else if (UIUtils.isMacAqua() && oldModelSize <= field.getMaximumRowCount()) {
			if (field.isPopupVisible()) {
				// re-show the popup so that it picks up the new size
				field.setPopupVisible(false);
				field.setPopupVisible(true);
			}
		}
		// The popup opens only when there are matches, they fit without scrolling, and the panel
		// is visible.
		if (pos > 0 && pos <= maxPopupRows && isVisible()) {
			field.setPopupVisible(true);
		}
	}

}
