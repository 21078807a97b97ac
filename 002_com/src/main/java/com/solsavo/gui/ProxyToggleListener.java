package com.solsavo.gui;

import com.solsavo.CharlesContext;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyToggleListener implements ItemListener {

    private CharlesContext context;
    private CheckboxMenuItem item;

    ProxyToggleListener(CharlesContext context, CheckboxMenuItem item) {
        super();

        this.context = context;
        this.item = item;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        // The event's state is not used; reading the flag back keeps the item matching the proxy.
        context.getProxyManager().setEnabled(!context.getProxyManager().isEnabled());
        item.setState(context.getProxyManager().isEnabled());
    }

}
