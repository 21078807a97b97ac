/*
 * Copies the platform's hide and unhide events into the integration's hidden flag, which isHidden
 * returns.
 */
package com.solsavo.macos.desktop;

import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;

final class AppVisibilityListener implements AppHiddenListener {

    private MacOSDesktopIntegration me;

    AppVisibilityListener(MacOSDesktopIntegration me) {
        this.me = me;
    }

    @Override
    public final void appUnhidden(AppHiddenEvent appHiddenEvent) {
        me.hidden = false;
    }

    @Override
    public final void appHidden(AppHiddenEvent appHiddenEvent) {
        // Each event overwrites the flag, so it always holds the most recent state.
        me.hidden = true;
    }

}
