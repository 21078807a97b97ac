package com.solsavo.gui.menus;

import com.solsavo.CharlesContext;
import com.solsavo.Strings_;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.actions.CharlesShowDialogAction;
import com.solsavo.gui.settings.GistIntegrationSettingsPanel;
import com.solsavo.gui.settings.SettingsDialog;
import com.solsavo.gui.tools.CharlesGUITool;
import com.solsavo.gui.tools.ToolCheckBoxMenuItem;
import com.solsavo.tools.spi.lib.CharlesTool;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;

/**
 * The Tools menu: one item per user tool (a check box for tools that can be switched on, a plain
 * item for action-only tools; a null entry in the tool list is a separator), the Publish Gist
 * settings, then settings import/export and profiles.
 */
public class ToolsMenu extends JMenu {

	public ToolsMenu(String name, CharlesFrame charlesFrame) {
		super(name);
		for (CharlesTool tool : CharlesContext.getInstance().getUserTools()) {
			if (tool == null) {
				addSeparator();
			} else if (tool instanceof CharlesGUITool guiTool) {
				if (guiTool.isActivatable()) {
					add(new ToolCheckBoxMenuItem(guiTool, true));
				} else {
					add(guiTool.getAction()).setAccelerator(guiTool.getAccelerator());
				}
			}
		}
		add(new CharlesShowDialogAction(Strings_.SETTINGS_PUBLISHGIST_ACTION) {
			@Override
			public Window createDialog(ActionEvent e) {
				return new SettingsDialog(charlesFrame, Strings_.SETTINGS_PUBLISHGIST_TITLE, new GistIntegrationSettingsPanel());
			}
		});
		addSeparator();
		add(new ImportExportAction(this, Strings_.SETTINGS_IMPORTEXPORT_TITLE, charlesFrame));
		add(new ProfilesAction(this, Strings_.SETTINGS_PROFILES_TITLE, charlesFrame));
	}
}
