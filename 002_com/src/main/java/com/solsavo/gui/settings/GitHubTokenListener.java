package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.SwingUtilities;

final class GitHubTokenListener implements ItemListener {

    /**
     * Starts as true, so the first event with a saved token shows the notice.
     */
    private boolean ignoreNextChange;

    final GistIntegrationSettingsPanel panel;

    GitHubTokenListener(GistIntegrationSettingsPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
        this.ignoreNextChange = true;
    }

    /*
     * Enables the enterprise URL field for a selected item and, while a token is saved,
     * shows the token warning on every other call.
     */
    @Override
    public final void itemStateChanged(ItemEvent event) {
        this.panel.enterpriseURL.setEnabled(event.getStateChange() == ItemEvent.SELECTED);
        String authorizationToken = this.panel.token.getText();
        // A null or empty token shows no notice and leaves the flag unchanged.
        if ((authorizationToken != null)
        && !authorizationToken.isEmpty()) {
            // The flag alternates, so with a token saved, events 1, 3 and 5 show the notice and
            // events 2 and 4 do not.
            if (this.ignoreNextChange) {
                this.ignoreNextChange = false;
                SwingUtilities.invokeLater(new GitHubAuthorizationNotifier(this));
            } else this.ignoreNextChange = true;
        }
    }
}
