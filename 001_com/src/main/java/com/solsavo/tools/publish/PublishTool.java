/*
 * Exposes the switchboard's publish action as a tool; getAction fetches it from the frame
 * singleton on every call rather than caching it.
 */
package com.solsavo.tools.publish;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class PublishTool extends ActionOnlyCharlesTool {
  public PublishTool() {
    super("Publish Gist");
  }

  @Override
  public Action getAction() {
    return CharlesFrame.getInstance().getActionSwitchboard().publishGistAction;
  }
}
