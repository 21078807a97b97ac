/*
 * Action that shows a tool's settings dialog, or toggles the tool when it has no settings panel.
 */
package com.solsavo.tools.lib;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.text.Messages;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ToolSettingsPanelAction extends AbstractAction {

  private final SettingsPanelTool tool;
  private SettingsDialog dialog;

  private final boolean showApply;

  public ToolSettingsPanelAction(final SettingsPanelTool tool) {
    this(tool, false);
  }

  public ToolSettingsPanelAction(final SettingsPanelTool tool, final boolean showApply) {
    // The label is fixed here, so a later change to hasSettingsPanel does not rename the action.
    super(tool.getSettingsPanelActionName());
    this.tool = tool;
    this.showApply = showApply;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final SettingsPanel panel = tool.getSettingsPanel();
    if (panel != null) {
      // A new dialog is built only when none exists yet or the previous one is hidden; a visible
      // dialog is reused, and the panel fetched on this call then goes unused.
      if ((dialog == null) || !dialog.isVisible()) {
        final Window win = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        // The dialog is parented to the active window, and any window that is not a Frame is cast
        // to Dialog.
        if (win instanceof Frame) {
          dialog = new SettingsDialog((Frame) win, tool.getName() + " " + Messages.getString(Strings_.TOOLS_GEN_SETTINGS_TITLE_SUFFIX), panel);
        } else {
          dialog = new SettingsDialog((Dialog) win, tool.getName() + " " + Messages.getString(Strings_.TOOLS_GEN_SETTINGS_TITLE_SUFFIX), panel);
        }

        dialog.setShowApply(showApply);
      }

      dialog.setVisible(true);

    } else {
      // With no panel, the action flips activation, so an active tool is deactivated and an
      // inactive one is activated.
      tool.activate(!tool.isActive());
    }
  }
}
