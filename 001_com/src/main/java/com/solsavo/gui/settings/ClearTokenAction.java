/*
 * Button action that makes the panel blank its token and show the authorize controls, then saves
 * the configuration. Blanking runs first, so saveAuth stores the token as unset.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearTokenAction extends AbstractAction {
    final GistIntegrationSettingsPanel panel;

    ClearTokenAction(GistIntegrationSettingsPanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.createFileChooser();
        panel.saveAuth();
    }
}
