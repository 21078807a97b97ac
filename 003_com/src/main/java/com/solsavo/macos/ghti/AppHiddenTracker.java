/*
 * Mirrors the application's hidden state into the owner's appHidden flag, which isHidden reports:
 * hiding sets it to true and unhiding sets it to false.
 */
package com.solsavo.macos.ghti;

import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;
import java.util.Objects;

final class AppHiddenTracker implements AppHiddenListener {
    AppHiddenTracker(final MacOSGUIImpl owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public final void appUnhidden(final AppHiddenEvent event) {
        this.owner.appHidden = false;
    }

    @Override
    public final void appHidden(final AppHiddenEvent event) {
        this.owner.appHidden = true;
    }

    private MacOSGUIImpl owner;
}
