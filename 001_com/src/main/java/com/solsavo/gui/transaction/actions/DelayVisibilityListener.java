/*
 * Shows or hides the two delay labels and their matching fields on the settings panel together,
 * following the selected state of whatever item source this listener is attached to.
 */
package com.solsavo.gui.transaction.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

final class DelayVisibilityListener implements ItemListener {
   private AdvancedRepeatAction action;
   private JLabel requestDelayLabel;
   private AdvancedRepeatAction.MySettingsPanel panel;
   private JLabel repeatDelayLabel;
   
   DelayVisibilityListener(AdvancedRepeatAction.MySettingsPanel panel, AdvancedRepeatAction action, JLabel requestDelayLabel, JLabel repeatDelayLabel) {
      this.panel = panel;
      this.action = action;
      this.requestDelayLabel = requestDelayLabel;
      this.repeatDelayLabel = repeatDelayLabel;
   }
   
   /**
    * A SELECTED event shows all four components and any other state change hides them. The two
    * fields are read from the panel on each event rather than kept here.
    */
   public final void itemStateChanged(ItemEvent ev) {
      final boolean sel = ev.getStateChange()==ItemEvent.SELECTED;
      this.requestDelayLabel.setVisible(sel);
      this.panel.maxRequestDelay.setVisible(sel);
      this.repeatDelayLabel.setVisible(sel);
      this.panel.maxRepeatDelay.setVisible(sel);
   }
}
