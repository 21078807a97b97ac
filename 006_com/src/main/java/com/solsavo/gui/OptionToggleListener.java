/*
 * Writes a toggle item's selected state into a BooleanOption, then refreshes the given target so
 * the new value takes effect; the owner is only checked for null.
 */
package com.solsavo.gui;

import com.solsavo.Refreshable;
import com.solsavo.config.BooleanOption;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class OptionToggleListener implements ItemListener
{
    private BooleanOption option;

    private Refreshable refreshable;

    OptionToggleListener(FrameOwner owner, BooleanOption op, Refreshable refreshable)
    {
        this.option = op;
        this.refreshable = refreshable;

        Objects.requireNonNull(owner);
    }

    @Override
    public final void itemStateChanged(ItemEvent itemevent)
    {
        // SELECTED stores true and any other state change stores false, before refresh runs.
        option.setValue(itemevent.getStateChange() == ItemEvent.SELECTED);
        refreshable.refresh();
    }
}
