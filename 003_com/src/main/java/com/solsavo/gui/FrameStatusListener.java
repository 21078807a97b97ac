/*
 * Turns property changes for throttling, tunnel quality and the recording session into status
 * messages and indicator-label visibility on the main frame. Throttling and recording each show or
 * hide their label, and tunnel quality below 100 shows a percentage. Other property names are
 * ignored.
 */
package com.solsavo.gui;

import com.solsavo.model.Session2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class FrameStatusListener implements PropertyChangeListener {
	private CharlesFrame frame;

	FrameStatusListener(CharlesFrame frame) {
		Objects.requireNonNull(frame);
		this.frame = frame;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("throttling")) {
			// The new value is a Boolean, and true means throttling has begun.
			if (((Boolean) evt.getNewValue()).booleanValue()) {
				this.frame.ctx.status("Throttling started");
				this.frame.throttlingIndicatorLabel.setVisible(true);
			} else {
				this.frame.ctx.status("Throttling stopped");
				this.frame.throttlingIndicatorLabel.setVisible(false);
			}

		} else if (evt.getPropertyName().equals("tunnel")) {
			int i;

			// A quality under 100 counts as unstable. For example, 75 shows "Unstable (75%)",
			// while 100 or more hides the label.
			if ((i = ((Integer) evt.getNewValue()).intValue()) < 100) {
				this.frame.ctx.status("Reduced connection quality");
				this.frame.unstableIndicatorLabel.setText("Unstable (" + i + "%)");
				this.frame.unstableIndicatorLabel.setVisible(true);
			} else {
				this.frame.ctx.status("Full connection quality");
				this.frame.unstableIndicatorLabel.setVisible(false);
			}

		} else if (evt.getPropertyName().equals("recordingSession")) {
			// A non-null session means recording began, and null means it ended.
			if (evt.getNewValue() != null) {
				this.frame.recordingIndicatorLabel.setVisible(true);
				this.frame.ctx.status("Recording started");
			} else {
				this.frame.recordingIndicatorLabel.setVisible(false);
				this.frame.ctx.status("Recording stopped");
			}
			// Runs in both branches and hands the frame the new session, which may be null, along
			// with the previous one.
			this.frame.updateRecordingSession((Session2) evt.getNewValue(), (Session2) evt.getOldValue());
		}
	}
}
