/*
 * Ties a pair of next and previous actions to one component's visibility: showing the component
 * enables both, and hiding it disables both. Until the first shown or hidden event arrives, both
 * actions keep whatever enabled state they already had.
 */
package com.solsavo.gui.transaction.viewers.lib;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;

final class ActionVisibilityListener extends ComponentAdapter {
   private AbstractAction nextAction;
   private AbstractScrollPaneTransactionViewer owner;
   private AbstractAction previousAction;

   ActionVisibilityListener(AbstractScrollPaneTransactionViewer owner, AbstractAction nextAction, AbstractAction previousAction) {
      this.owner = owner;
      this.nextAction = nextAction;
      this.previousAction = previousAction;
   }

   @Override
   public final void componentShown(ComponentEvent event) {
      this.nextAction.setEnabled(true);
      this.previousAction.setEnabled(true);
   }

   @Override
   public final void componentHidden(ComponentEvent event) {
      this.nextAction.setEnabled(false);
      this.previousAction.setEnabled(false);
   }
}
