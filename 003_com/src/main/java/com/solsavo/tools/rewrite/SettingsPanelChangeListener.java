/*
 * Holds a settings panel, which must be non-null when the listener is created. On each change
 * event, it reads that panel's pMode field into a local variable.
 */
package com.solsavo.tools.rewrite;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SettingsPanelChangeListener implements ChangeListener {

    private RewriteTool$MySettingsPanel panel;

    SettingsPanelChangeListener(RewriteTool$MySettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        ModePanel pMode = this.panel.pMode;
    }

}
