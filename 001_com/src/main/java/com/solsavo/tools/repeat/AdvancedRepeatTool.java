/*
 * Exposes the switchboard's advanced repeat action as a tool; getAction fetches it from the frame
 * singleton on every call rather than caching it.
 */
package com.solsavo.tools.repeat;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class AdvancedRepeatTool extends ActionOnlyCharlesTool {
  public AdvancedRepeatTool() {
    super("AdvancedRepeat");
  }

  @Override
  public Action getAction() {
    return CharlesFrame.getInstance().getActionSwitchboard().advancedRepeatAction;
  }
}
