/*
 * Each time the action fires, opens a Sequence Settings dialog holding a fresh
 * SequenceSettingsPanel, owned by the window that currently has keyboard focus.
 */
package com.solsavo.gui.session;

import com.solsavo.gui.settings.SequenceSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class SequenceSettingsAction implements ActionListener {
   SequenceSettingsAction(AbstractSessionFrame frame) {
      // The frame is only null-checked; it is not kept.
      Objects.requireNonNull(frame);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      SequenceSettingsPanel panel = new SequenceSettingsPanel();
      Window activeWindow;
      SettingsDialog dialog;
      // SettingsDialog is built with either a Frame or a Dialog owner; any window that is not a
      // Frame is cast to Dialog, so a window of another kind throws ClassCastException, while null
      // passes the cast.
      if((activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) instanceof Frame) {
         dialog = new SettingsDialog((Frame)activeWindow, "Sequence Settings", panel);
      } else {
         dialog = new SettingsDialog((Dialog)activeWindow, "Sequence Settings", panel);
      }

      dialog.setVisible(true);
   }
}
