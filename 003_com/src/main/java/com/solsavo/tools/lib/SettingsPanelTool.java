/*
 * Base for tools whose action opens a settings panel. getAction creates one
 * ToolSettingsPanelAction on its first call and reuses it afterwards. The label is the tool name
 * with an ellipsis appended when hasSettingsPanel is true, and it is read once, when the action is
 * created.
 */
package com.solsavo.tools.lib;

import com.solsavo.gui.settings.SettingsPanel;

import javax.swing.Action;

public abstract class SettingsPanelTool extends AbstractCharlesTool {

  protected ToolSettingsPanelAction settingsAction;

  public SettingsPanelTool(final String name) {
    super(name);
  }

  public abstract SettingsPanel getSettingsPanel();

  @Override
  public Action getAction() {
    if (settingsAction == null) {
      settingsAction = new ToolSettingsPanelAction(this);
    }
    return settingsAction;
  }

  public abstract boolean hasSettingsPanel();

  public String getSettingsPanelActionName() {
    if (hasSettingsPanel()) {
      return getName() + "…";
    } else {
      return getName();
    }
  }
}
