/*
 * Starts a search from the combo box: text typed in the editor is first committed to the combo,
 * then the dialog builds its options and runs a search with them.
 */
package com.solsavo.gui.find;


import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboSearchListener implements ActionListener
{
    private AdvancedFindDialog dialog;

    ComboSearchListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        Object src = this.dialog.input.getEditor().getItem();
        Object itemAt = this.dialog.input.getSelectedItem();

        boolean changed;
        // A saved FindDescription entry is compared by its search text, since that is what the
        // editor displays.
        if (itemAt instanceof FindDescription) {
            changed = !(java.util.Objects.equals(src, ((FindDescription) itemAt).getSearchText()));
        } else {
            changed = !(java.util.Objects.equals(src, itemAt));
        }
        if (changed) {
            this.dialog.input.actionPerformed(new ActionEvent(this.dialog.input.getEditor(), 0, ""));
        }

        this.dialog.search(this.dialog.buildOptions());
    }
}
