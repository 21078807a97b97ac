/*
 * Asks the find dialog to advance to the next hit each time its action fires; it does not start a
 * new search itself.
 */
package com.solsavo.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener implements ActionListener
{
    private AdvancedFindDialog dialog;

    SearchActionListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        this.dialog.advanceToNextHit();
    }
}
