package com.solsavo.gui.find;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Picking an earlier search from the history puts its options back into the dialog's controls.
 * Typed text is a plain String and leaves the controls as they are.
 */
final class ComboItemListener implements ItemListener
{
    private AdvancedFindDialog dialog;

    ComboItemListener(AdvancedFindDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() == ItemEvent.SELECTED && e.getItem() instanceof FindDescription) {
            this.dialog.applyOptions(((FindDescription) e.getItem()).getOptions());
        }
    }
}
