/*
 * Change listener tied to a settings panel; on each state change it reads that panel's debug
 * options panel field.
 */
package com.solsavo.tools.rewrite;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RewriteToolChangeListener implements ChangeListener {
    private MySettingsPanel settingsPanel;

    RewriteToolChangeListener(MySettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        DebugOptionsPanel pMode = this.settingsPanel.pMode;
    }
}
