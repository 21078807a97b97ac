package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.config.ProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingToggleActionListener implements ActionListener
{
    private ProxyConfiguration setting;
    private CharlesContext ctx;

    SettingToggleActionListener(final ProxyMenu menu, final ProxyConfiguration configuration, final CharlesContext context)
    {
        super();
        setting = configuration;
        ctx = context;
    }

    @Override
    public final void actionPerformed(final ActionEvent e)
    {
        // XOR with true negates the flag. applyProxyConfiguration runs afterwards so the proxy manager
        // picks up the new value.
        this.setting.setDecryptSSL(this.setting.isDecryptSSL() ^ true);
        this.ctx.getProxyManager().applyProxyConfiguration();
    }
}
