package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxyEnabledToggleListener implements ActionListener
{
    private CharlesContext ctx;

    ProxyEnabledToggleListener(final ProxyMenu menu, final CharlesContext context)
    {
        super();
        ctx = context;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // Start / Stop Throttling: flips the manager's own throttling state rather than reading
        // the menu item, so the two cannot drift.
        this.ctx.getProxyManager().setThrottling(!this.ctx.getProxyManager().isThrottling());
    }
}
