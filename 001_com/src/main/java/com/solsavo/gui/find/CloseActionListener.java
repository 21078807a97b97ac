/*
 * Hides the owning find dialog with setVisible(false) whenever its action fires; the dialog is
 * hidden, not disposed.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener implements ActionListener
{
    private AdvancedFindDialog dialog;

    CloseActionListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.setVisible(false);
    }
}
