/*
 * Tray checkbox handler that flips the proxy manager's throttling flag and then reflects the
 * result on the checkbox.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlingItemListener implements ItemListener {
    private CharlesContext context;
    private CheckboxMenuItem item;

    ThrottlingItemListener(CharlesContext context, CheckboxMenuItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // The event's own state is ignored: the current throttling flag is read and inverted.
        context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
        // The checkbox is set from the manager's actual state afterwards, so it still matches even
        // if the setter leaves the flag unchanged.
        item.setState(context.getProxyManager().isThrottling());
    }
}
