package com.solsavo.gui;

import com.solsavo.model.Session2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Objects;

final class StatusIndicatorListener implements PropertyChangeListener {

    private CharlesFrame frame;

    StatusIndicatorListener(CharlesFrame frame) {
        super();

        Objects.requireNonNull(frame);
        this.frame = frame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        if(event.getPropertyName().equals("throttling")) {
            final boolean b = (Boolean) event.getNewValue();
            if(b) {
                frame.ctx.status("Throttling started");
                frame.throttlingIndicatorLabel.setVisible(true);
            } else {
                frame.ctx.status("Throttling stopped");
                frame.throttlingIndicatorLabel.setVisible(false);
            }
        } else if(event.getPropertyName().equals("tunnel")) {
            // Anything below 100 counts as reduced: 75 gives "Unstable (75%)", while 100 or more
            // hides the label.
            final int percent = (Integer) event.getNewValue();
            if(percent < 100) {
                frame.ctx.status("Reduced connection quality");
                frame.unstableIndicatorLabel.setText("Unstable (" + percent + "%)");
                frame.unstableIndicatorLabel.setVisible(true);
            } else {
                frame.ctx.status("Full connection quality");
                frame.unstableIndicatorLabel.setVisible(false);
            }
        } else if(event.getPropertyName().equals("recordingSession")) {
            if(event.getNewValue() != null) {
                frame.recordingIndicatorLabel.setVisible(true);
                frame.ctx.status("Recording started");
            } else {
                frame.recordingIndicatorLabel.setVisible(false);
                frame.ctx.status("Recording stopped");
            }
            // Runs for both start and stop; when recording stops the new session is null and the
            // old one is the session that was recording.
            frame.updateRecordingSession((Session2) event.getNewValue(), (Session2) event.getOldValue());
        }
    }

}
