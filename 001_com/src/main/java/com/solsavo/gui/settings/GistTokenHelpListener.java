/*
 * Opens a fixed help page in the system browser through BrowserLauncher whenever the action fires;
 * neither the event nor the stored panel affects which page opens.
 */
package com.solsavo.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GistTokenHelpListener implements ActionListener {
    private GistIntegrationSettingsPanel$3 panel;

    GistTokenHelpListener(GistIntegrationSettingsPanel$3 panel) {
        this.panel = panel;
    }

    @Override
    public final void actionPerformed(ActionEvent ae) {
        com.solsavo.bundle.BrowserLauncher.openUrl("https://help.github.com/enterprise/2.3/user/articles/creating-an-access-token-for-command-line-use/");
    }
}
