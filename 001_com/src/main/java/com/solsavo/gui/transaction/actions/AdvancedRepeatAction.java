/*
 * Opens a modal Advanced Repeat settings dialog over the main frame for the given nodes, and the
 * settings panel runs the repeat. The static fields hold the last saved settings, shared by all
 * instances and read and written by that panel. A null node array leaves repeater null, so the
 * action then does nothing.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.model.ModelNode2;
import com.solsavo.repeat.RepeatRunner;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AdvancedRepeatAction extends AbstractAction {
  final RepeatRunner repeater;
  static int iterations = 10;
  static int concurrency = 1;
  static int minRequestDelay = 0;
  static int maxRequestDelay = 0;
  static int minRepeatDelay = 0;
  static int maxRepeatDelay = 0;
  static boolean newSession = true;

  public AdvancedRepeatAction(final ModelNode2[] modelNodes) {
    super("Repeat Advanced…");
    this.repeater = modelNodes == null ? null : new RepeatRunner(modelNodes);
  }

  public AdvancedRepeatAction(final ModelNode2 modelNode) {
    this(new ModelNode2[]{modelNode});
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (repeater != null) {
      final SettingsDialog settingsDialog = new SettingsDialog(CharlesFrame.getInstance(), "Advanced Repeat", new AdvancedRepeatAction$MySettingsPanel(this));
      settingsDialog.setModal(true);
      settingsDialog.setVisible(true);
    }
  }
}
