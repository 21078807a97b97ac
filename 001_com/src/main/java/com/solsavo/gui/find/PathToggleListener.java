/*
 * Enables the path field while the toggle is selected and disables it when the toggle is
 * deselected, following each item state change.
 */
package com.solsavo.gui.find;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PathToggleListener implements ItemListener
{
    private AdvancedFindDialog dialog;

    PathToggleListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e)
    {
        this.dialog.path.setEnabled(e.getStateChange() == ItemEvent.SELECTED);
    }
}
