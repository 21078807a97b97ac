/*
 * While keyboard focus sits inside a viewer whose content is searchable, routes the main frame's
 * find, find-next and find-previous actions to that viewer. Gaining focus installs the delegates.
 * Losing focus clears all three whatever the content type, so no delegate from this viewer remains
 * once focus leaves.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.CharlesFrame;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FindActionFocusListener implements FocusListener {
   final ViewerAncestorListener owner;

   FindActionFocusListener(ViewerAncestorListener owner) {
      this.owner = owner;
   }

   @Override
   public void focusGained(FocusEvent event) {
      // Content that is not searchable installs nothing.
      if(this.owner.owner.viewer instanceof SearchableViewerContent) {
         CharlesFrame.getInstance().getActionSwitchboard().findAction.setDelegate(new AbstractScrollPaneTransactionViewer.ShowFindPanelAction(this, "Find"));
         CharlesFrame.getInstance().getActionSwitchboard().findNextAction.setDelegate(this.owner.showAction);
         CharlesFrame.getInstance().getActionSwitchboard().findPreviousAction.setDelegate(this.owner.hideAction);
      }

   }

   @Override
   public void focusLost(FocusEvent event) {
      CharlesFrame.getInstance().getActionSwitchboard().findAction.setDelegate(null);
      CharlesFrame.getInstance().getActionSwitchboard().findNextAction.setDelegate(null);
      CharlesFrame.getInstance().getActionSwitchboard().findPreviousAction.setDelegate(null);
   }
}
