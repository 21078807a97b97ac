/*
 * Watches the focus manager's focusOwner property for one component and passes changes to a
 * FocusListener through a FocusOwnerChangeListener. Whether focus already sits in the component or
 * one of its descendants is computed once at registration and handed over in an AtomicBoolean.
 */
package com.solsavo.gui.utils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusListener;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FocusWatcher {
   /**
    * The property listener stays registered until the returned Disposable is called.
    */
   public static Disposable watchFocusOwner(Component component, FocusListener listener) {
      AtomicBoolean initiallyFocused = new AtomicBoolean(isAncestorOrSelf(component, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()));
      FocusOwnerChangeListener focusOwnerListener = new FocusOwnerChangeListener(component, initiallyFocused, listener);
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusOwnerListener);
      return () -> KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("focusOwner", focusOwnerListener);
   }

   /**
    * Walks parents upward from node; returns false for a null node.
    */
   private static boolean isAncestorOrSelf(Component component, Component node) {
      while (node != null) {
         if (node == component) {
            return true;
         }

         node = node.getParent();
      }

      return false;
   }
}
