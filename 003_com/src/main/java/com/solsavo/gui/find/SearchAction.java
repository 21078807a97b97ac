/*
 * Starts a search from the dialog's input combo box, first committing any typed text that differs
 * from the selected item, then reads the dialog's find options.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SearchAction implements ActionListener {

    private AdvancedFindDialog dialog;

    SearchAction(AdvancedFindDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        var editorText = this.dialog.input.getEditor().getItem();
        var selectedItem = this.dialog.input.getSelectedItem();
        // A FindSummary item is compared by its raw search text, so an unedited past search is not
        // committed again.
        var selectedText = selectedItem instanceof FindSummary ? ((FindSummary) selectedItem).getText() : selectedItem;
        if (!Objects.equals(editorText, selectedText)) {
            // commit the text typed in the editor before searching
            this.dialog.input.actionPerformed(new ActionEvent(this.dialog.input.getEditor(), 0, ""));
        }
        this.dialog.search(this.dialog.getFindOptions());
    }

}
