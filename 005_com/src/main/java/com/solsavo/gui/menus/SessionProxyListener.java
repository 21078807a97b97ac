/*
 * Toggles the session held by the proxy manager: a click clears the current session if one is set,
 * and otherwise assigns the session of the selected desktop frame.
 */
package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.DesktopFrame;
import com.solsavo.gui.session.SessionFrame;
import com.solsavo.model.Session2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SessionProxyListener implements ActionListener {
    private CharlesFrame frame;
    private ProxyMenu menu;

    SessionProxyListener(ProxyMenu proxyMenu, CharlesFrame frame) {
        this.menu = proxyMenu;
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        // A set session is cleared and the method returns, so a click never swaps one session
        // directly for another.
        if (CharlesContext.getInstance().getProxyManager().getSession() != null) {
            CharlesContext.getInstance().getProxyManager().setSession((Session2) null);
            return;
        }
        DesktopFrame managedFrame = this.frame.getSelectedFrame();
        // Only a selected SessionFrame supplies a session; with no selected frame or another frame
        // type, nothing changes.
        if (managedFrame != null && (managedFrame instanceof SessionFrame)) {
            CharlesContext.getInstance().getProxyManager().setSession(((SessionFrame) managedFrame).getSession());
        }
    }
}
