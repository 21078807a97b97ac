/*
 * Timer task that asks the active-connections table model to trim itself, handing the call to the
 * Swing event thread. It does nothing while the model is still null.
 */
package com.solsavo.gui.frames;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class ActiveTableTrimTask extends TimerTask {
	private ActiveConnectionsFrame frame;
	ActiveTableTrimTask(ActiveConnectionsFrame frame) {
		super();
		java.util.Objects.requireNonNull(frame);
		this.frame = frame;
	}
	public final void run() {
		if (frame.activeTableModel != null) {
			SwingUtilities.invokeLater(() -> {
				frame.activeTableModel.trim();
			});
		}
	}
}
