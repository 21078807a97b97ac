/*
 * Reflects proxy property changes in the main frame. For three property names it writes a status
 * message and shows or hides the matching indicator label; other names are ignored. The type of
 * the new value depends on the name: Boolean for throttling, Integer for tunnel, and Session2 or
 * null for recordingSession. The casts rely on exactly these types.
 */
package com.solsavo.gui;

import com.solsavo.model.Session2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ProxyStatusListener implements PropertyChangeListener {
    private CharlesFrame frame;

    ProxyStatusListener(CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("throttling")) {
            if (((Boolean) propertyChangeEvent.getNewValue()).booleanValue()) {
                this.frame.ctx.status("Throttling started");
                this.frame.throttlingIndicatorLabel.setVisible(true);
                return;
            }
            this.frame.ctx.status("Throttling stopped");
            this.frame.throttlingIndicatorLabel.setVisible(false);
        } else if (propertyChangeEvent.getPropertyName().equals("tunnel")) {
            int intValue = ((Integer) propertyChangeEvent.getNewValue()).intValue();
            // Quality is a percentage. Below 100 counts as unstable, so 85 shows "Unstable (85%)";
            // 100 or more hides the label.
            if (intValue < 100) {
                this.frame.ctx.status("Reduced connection quality");
                this.frame.unstableIndicatorLabel.setText("Unstable (" + intValue + "%)");
                this.frame.unstableIndicatorLabel.setVisible(true);
                return;
            }
            this.frame.ctx.status("Full connection quality");
            this.frame.unstableIndicatorLabel.setVisible(false);
        } else if (propertyChangeEvent.getPropertyName().equals("recordingSession")) {
            if (propertyChangeEvent.getNewValue() != null) {
                this.frame.recordingIndicatorLabel.setVisible(true);
                this.frame.ctx.status("Recording started");
            } else {
                this.frame.recordingIndicatorLabel.setVisible(false);
                this.frame.ctx.status("Recording stopped");
            }
            // Runs on both start and stop, passing the new session (null once recording stopped)
            // and the previous one.
            this.frame.updateRecordingSession((Session2) propertyChangeEvent.getNewValue(), (Session2) propertyChangeEvent.getOldValue());
        }
    }
}
