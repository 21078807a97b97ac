/*
 * Timer task that, on each scheduled run, asks its tool to perform an automatic save.
 */
package com.solsavo.tools;

import java.util.TimerTask;

final class AutoSaveTask extends TimerTask {

  private AutoSaveTool tool;
  
  AutoSaveTask(AutoSaveTool tool) {
    this.tool = tool;
  }
  
  @Override
  public final void run() {
    tool.autoSave();
  }

}
