/*
 * Enables or disables a condition row's name field to match the chosen condition type; the field
 * is editable only for the two header types.
 */
package com.solsavo.gui.settings;

import com.solsavo.config.CategoryConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

final class ConditionTypeListener implements ItemListener {
   private HighlightSettingsPanel$ConditionPanel conditionPanel;

   ConditionTypeListener(HighlightSettingsPanel$ConditionPanel panel) {
      Objects.requireNonNull(panel);
      this.conditionPanel = panel;
   }

   @Override
   public final void itemStateChanged(ItemEvent e) {
      // State change 1 is ItemEvent.SELECTED, so the deselect event for the old item is ignored;
      // types not listed leave the field as it was.
      if (e.getStateChange() == 1) {
         switch((CategoryConfiguration.ConditionType)e.getItem()) {
            case REQUEST_METHOD:
            case RESPONSE_CODE:
            case TAG:
               this.conditionPanel.name.setEnabled(false);
               break;
            case REQUEST_HEADER:
            case RESPONSE_HEADER:
               this.conditionPanel.name.setEnabled(true);
         }
      }
   }
}
