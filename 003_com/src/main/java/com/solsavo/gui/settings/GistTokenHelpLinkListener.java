/*
 * Opens a fixed help page about creating access tokens in the system browser when the link is
 * activated; the panel argument is only null-checked.
 */
package com.solsavo.gui.settings;

import com.solsavo.bundle.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

final class GistTokenHelpLinkListener implements ActionListener {
    GistTokenHelpLinkListener(GistIntegrationSettingsPanel owner) {
        Objects.requireNonNull(owner);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BrowserLauncher.openUrl("https://help.github.com/enterprise/2.3/user/articles/creating-an-access-token-for-command-line-use/");
    }
}
