/*
 * Each time a Timer fires it, calls save on the AutoSaveTool passed in at construction.
 */
package com.solsavo.tools;

import java.util.Objects;
import java.util.TimerTask;

/**
 * Triggers auto-save.
 */
final class AutoSaveTimerTask extends TimerTask {
	private AutoSaveTool tool;

	AutoSaveTimerTask(AutoSaveTool tool) {
		this.tool = Objects.requireNonNull(tool);
	}

	@Override
	public final void run() {
		tool.save();
	}
}
