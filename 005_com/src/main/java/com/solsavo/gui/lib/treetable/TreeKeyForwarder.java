/*
 * Key listener that sends action keys, such as arrows, Home, End or function keys, from the tree
 * table on to its tree component, so the tree handles them as well; other keys are ignored.
 * Pressed, released and typed events all follow the same rule.
 */
package com.solsavo.gui.lib.treetable;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class TreeKeyForwarder implements KeyListener {

   private JTreeTable table;

   TreeKeyForwarder(JTreeTable table) {
     this.table = table;
   }

   public final void keyPressed(KeyEvent keyEvent) {
      if(keyEvent.isActionKey()) {
        this.table.tree.dispatchEvent(keyEvent);
      }

   }

   public final void keyReleased(KeyEvent keyEvent) {
      if(keyEvent.isActionKey()) {
         this.table.tree.dispatchEvent(keyEvent);
      }

   }

   public final void keyTyped(KeyEvent keyEvent) {
      if(keyEvent.isActionKey()) {
         this.table.tree.dispatchEvent(keyEvent);
      }

   }

}
