/*
 * Refreshes the external proxy panel's form through updateForm whenever the attached control fires
 * an action.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExternalProxyUpdateListener implements ActionListener {
    private ExternalProxySettingsPanel panel;

    ExternalProxyUpdateListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.panel.updateForm();
    }
}
