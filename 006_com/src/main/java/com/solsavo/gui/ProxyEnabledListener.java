/*
 * Flips the proxy option's enabled flag on each item event, then restarts the application's proxy
 * manager through the global context.
 */
package com.solsavo.gui;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProxyOption;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyEnabledListener implements ItemListener
{
    private ProxyOption option;

    ProxyEnabledListener(ProxyOption op)
    {
        this.option = op;
    }

    @Override
    public final void itemStateChanged(ItemEvent itemevent)
    {
        // The stored flag is negated and the event's state is not read, so each event produces
        // exactly one flip.
        option.setEnabled(!option.isEnabled());
        CharlesContext.getInstance().getProxyManager().restart();
    }
}
