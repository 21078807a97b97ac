/*
 * Asks the find dialog to advance to the previous hit each time the bound action fires.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviousHitListener implements ActionListener
{
    private AdvancedFindDialog dialog;

    PreviousHitListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.advanceToPreviousHit();
    }
}
