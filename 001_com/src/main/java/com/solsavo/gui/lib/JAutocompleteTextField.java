/*
 * Editable combo box whose drop-down list narrows to the stored options that contain the typed
 * text, ignoring case. A document listener on the editor drives filterOptions, which rebuilds the
 * model in place. While the filtering flag is set, configureEditor does not write the selected
 * item back into the editor, so the typed text survives model changes. getSelectedOption commits
 * any typed text before reading the selection.
 */
package com.solsavo.gui.lib;

import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

import lombok.Getter;

public class JAutocompleteTextField extends JPanel {

    private DefaultComboBoxModel<String> model;
    private JComboBox<String> field;
    @Getter
    private String[] options;
    /**
     * Volatile flag read by the configureEditor override; while it is true the editor keeps its
     * current text.
     */
    volatile boolean filtering;

    public JAutocompleteTextField() {
        this(new String[0]);
    }

    public JAutocompleteTextField(String[] options) {
        this.filtering = false;
        this.model = new DefaultComboBoxModel<>();
        this.field = new JComboBox<>(this.model) {
            @Override
            public void configureEditor(ComboBoxEditor anEditor, Object anItem) {
                if (!JAutocompleteTextField.this.filtering) {
                    super.configureEditor(anEditor, anItem);
                }
            }
        };
        this.options = options;
        this.field.setEditable(true);
        JTextField tc = (JTextField) this.field.getEditor().getEditorComponent();
        tc.getDocument().addDocumentListener(new AutocompleteDocumentListener(this));

        this.setLayout(new GridLayout(1, 1, 0, 0));
        this.add(this.field);

        this.filterOptions(null);
    }

    public Component getEditorComponent() {
        return this.field.getEditor().getEditorComponent();
    }

    public String getSelectedOption() {
        // The editor item differs from the selected item when typed text has not been committed;
        // firing actionPerformed makes the combo adopt it as the selection.
        boolean userSelection = !java.util.Objects.equals(this.field.getEditor().getItem(), this.field.getSelectedItem());
        if (userSelection) {
            this.field.actionPerformed(new ActionEvent(this.field.getEditor(), 0, ""));
        }
        return (String) this.field.getSelectedItem();
    }

    public void setSelectedOption(String newValue) {
        this.field.setSelectedItem(newValue);
    }

    public void setOptions(String[] newOptions) {
        this.model.removeAllElements();
        // Null becomes an empty array so the loops in filterOptions never see null.
        this.options = newOptions != null ? newOptions : new String[0];
        this.filterOptions(null);
    }

    final void filterOptions(String filter) {
        boolean filterIsKnownOption = false;
        // A null or empty filter, or one equal to an option ignoring case, counts as known and
        // lists every option; e.g. typing "get" with options GET and POST shows both.
        if (filter == null || filter.isEmpty()) {
            filterIsKnownOption = true;
        } else {
            for (String option : this.options) {
                if (filter.equalsIgnoreCase(option)) {
                    filterIsKnownOption = true;
                    break;
                }
            }
        }

        List<String> matchingOptions = new ArrayList<>(this.options.length);
        for (String option : this.options) {
            // filter is non-null here whenever filterIsKnownOption is false, because the null and
            // empty cases set it to true.
            if (filterIsKnownOption || option.toLowerCase().contains(filter.toLowerCase())) {
                matchingOptions.add(option);
            }
        }

        int previousSize = this.model.getSize();
        if (matchingOptions.isEmpty()) {
            this.model.removeAllElements();
        } else {
            // The model is edited in place: for each match, older entries in front of its existing
            // position are removed, otherwise it is inserted, so index optionIndex holds that
            // match. E.g. model [a,b,c] with matches [b,d]: removing a gives [b,c], inserting d
            // gives [b,d,c], and the trailing loop drops c.
            int optionIndex = 0;
            for (String option : matchingOptions) {
                boolean remove = false;
                for (int modelIndex = optionIndex; !remove && modelIndex < this.model.getSize(); modelIndex++) {
                    if (this.model.getElementAt(modelIndex).equals(option)) {
                        for (int removeIndex = modelIndex - 1; removeIndex >= optionIndex; removeIndex--) {
                            this.model.removeElementAt(removeIndex);
                        }
                        remove = true;
                    }
                }
                if (remove) {
                    if (!this.model.getElementAt(optionIndex).equals(option)) {
                        throw new IllegalStateException();
                    }
                } else {
                    this.model.insertElementAt(option, optionIndex);
                }
                optionIndex++;
            }

            // Drops entries past the last match, including blank padding left by an earlier call.
            while (optionIndex < this.model.getSize()) {
                this.model.removeElementAt(optionIndex);
            }
            if (this.model.getSize() != matchingOptions.size()) {
                throw new IllegalStateException();
            }

            /**
             * pad the model with blank entries up to the visible row count
             */
            var maxRowCount = this.field.getMaximumRowCount();
            var optionCount = this.options.length;
            // Pads with blanks up to min(maximum row count, total options) so the popup keeps a
            // steady height; e.g. 8 rows, 20 options and 3 matches add 5 blanks.
            int visibleRowCount = Math.min(maxRowCount, optionCount);
            if (optionIndex < visibleRowCount) {
                for (int index = optionIndex; index < visibleRowCount; index++) {
                    this.model.addElement("");
                }
            }

            /**
             * on OS X Aqua, close and re-open a visible popup menu so that it
             * shows the current elements.
             */
            else if (UIUtils.isMacAqua()) {
                // A visible popup is closed and reopened only if the list was at most one
                // popup-height long before this update.
                if (previousSize <= this.field.getMaximumRowCount()) {
                    if (this.field.isPopupVisible()) {
                        this.field.setPopupVisible(false);
                        this.field.setPopupVisible(true);
                    }
                }
            }

            /**
             * show the popup menu when there are matches that fit within the
             * visible row count.
             */
            if (optionIndex > 0) {
                // optionIndex equals the match count here; the popup opens only when the matches
                // fit within visibleRowCount and this panel is visible.
                if (optionIndex <= visibleRowCount) {
                    if (this.isVisible()) {
                        this.field.setPopupVisible(true);
                    }
                }
            }
        }
    }
}
