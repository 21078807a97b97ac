/*
 * Each item event flips the proxy manager's throttling flag regardless of the event's own selected
 * state. The item's tick is then set from the manager, so the two agree afterwards.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyToggleListener implements ItemListener {
    private CharlesContext context;
    private CheckboxMenuItem item;

    ProxyToggleListener(CharlesContext context, CheckboxMenuItem item) {
        this.context = context;
        this.item = item;
    }

    public final void itemStateChanged(ItemEvent e) {
        context.getProxyManager().setThrottlingEnabled(!context.getProxyManager().isThrottlingEnabled());
        item.setState(context.getProxyManager().isThrottlingEnabled());
    }
}
