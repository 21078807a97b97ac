/*
 * Reports focus moving into or out of a component and its descendants by watching the focus
 * manager's "focusOwner" property.
 */
package com.solsavo.gui.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FocusOwnerTracker {

    public static Disposable trackFocusOwner(Component component, FocusListener listener) {
        // Seeds lastState, which the listener shares, with whether the current focus owner is
        // inside component.
        AtomicBoolean lastState = new AtomicBoolean(isAncestorOrSelf(component, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));

        FocusOwnerChangeListener focusOwnerListener = new FocusOwnerChangeListener(component, lastState, listener);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusOwnerListener);

        // The returned Disposable must be called to stop tracking. Until then the focus manager
        // keeps the listener, and through it the component, reachable.
        return () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusOwnerListener);
    }

    /**
     * Walks up from testedComponent through getParent. A null focus owner gives false.
     */
    private static boolean isAncestorOrSelf(Component parent, Component testedComponent) {
        while (testedComponent != null) {
            if (testedComponent == parent) {
                return true;
            }

            testedComponent = testedComponent.getParent();
        }
        return false;
    }

}
