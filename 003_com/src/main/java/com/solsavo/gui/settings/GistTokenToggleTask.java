package com.solsavo.gui.settings;

import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Runs after "Use GitHub Enterprise" was switched while a token is held: a token belongs to one
 * GitHub server, so the user either drops it (the authorise prompt is shown again) or keeps it and
 * the switch is undone. Undoing fires the listener once more; its toggle flag is false then, so that
 * event is skipped and the flag turns back to true.
 */
final class GistTokenToggleTask implements Runnable {
    private final GistTokenToggleListener listener;

    GistTokenToggleTask(GistTokenToggleListener listener) {
        this.listener = Objects.requireNonNull(listener);
    }

    @Override
    public final void run() {
        final GistIntegrationSettingsPanel panel = listener.panel;
        final int answer = JOptionPane.showConfirmDialog(panel,
                "Charles is authorized with a token for another GitHub server. Changing this setting removes the authorization.",
                "Publish Gist", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            listener.toggle = true;
            panel.showAuthorizePrompt();
        } else {
            panel.enterpriseGitHub.setSelected(!panel.enterpriseGitHub.isSelected());
        }
    }
}
