/*
 * Swing action that shows a tool's settings panel in a dialog, or toggles the tool when it has no
 * panel. The label is fixed at construction from getSettingsPanelActionName, and one dialog is
 * kept and shown again while it is still visible.
 */
package com.solsavo.tools.lib;

import com.solsavo.Strings_;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.settings.SettingsPanel;
import com.solsavo.i18n.BundleUtils;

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

	public ToolSettingsPanelAction(SettingsPanelTool tool) {
		this(tool, false);
	}
	
	public ToolSettingsPanelAction(SettingsPanelTool tool, boolean showApply) {
		super(tool.getSettingsPanelActionName());
		
		this.tool = tool;
		this.showApply = showApply;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		SettingsPanel panel = tool.getSettingsPanel();

		if (panel != null) {
			// A new dialog is built only when none exists or the last one is hidden; otherwise
			// setVisible is called again on the open dialog instead of opening a second one.
			if (dialog == null || !dialog.isVisible()) {
				Window parent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				// Any active window that is not a Frame, including none, goes through the Dialog
				// constructor.
				if (parent instanceof Frame) {
					dialog = new SettingsDialog((Frame)parent, tool.getName() + ' ' + BundleUtils.getString(Strings_.TOOLS_GEN_SETTINGS_TITLE_SUFFIX), panel);
				} else {
					dialog = new SettingsDialog((Dialog)parent, tool.getName() + ' ' + BundleUtils.getString(Strings_.TOOLS_GEN_SETTINGS_TITLE_SUFFIX), panel);
				}
				// showApply is false when the action is built with the one-argument constructor.
				dialog.setShowApply(showApply);
			}

			dialog.setVisible(true);

		} else {
			// no settings panel: toggle the tool instead
			tool.activate(!tool.isActive());
		}
	}
}
