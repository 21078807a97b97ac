/*
 * Timer task that asks the AutoSaveTool it was built with to save each time it runs.
 */
package com.solsavo.tools;

import java.util.TimerTask;

final class AutoSaveTask extends TimerTask {
    private AutoSaveTool tool;

    AutoSaveTask(final AutoSaveTool tool) {
        this.tool = tool;
    }

    @Override
    public final void run() {
        tool.save();
    }
}
