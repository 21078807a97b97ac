/*
 * Action handler that, on each click, clears the user-interface configuration's collection of
 * warnings already seen, reached through the prompts panel's shared context.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class ClearPromptsListener implements ActionListener {
   private PromptsSettingsPanel promptsPanel;

   ClearPromptsListener(PromptsSettingsPanel panel) {
      Objects.requireNonNull(panel);
      this.promptsPanel = panel;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      this.promptsPanel.ctx.getConfiguration().getUserInterfaceConfiguration().getWarningsSeen().clear();
   }
}
