package com.solsavo.gui.settings;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.util.Objects;

import javax.swing.JOptionPane;

/**
 * Runnable so that GitHubTokenListener can queue it with SwingUtilities.invokeLater. The dialog
 * then opens after the item event has been handled.
 */
final class GitHubAuthorizationNotifier implements Runnable {
    /*
     * The listener that scheduled this notification.
     */
    private GitHubTokenListener listener;

    GitHubAuthorizationNotifier(GitHubTokenListener listener) {
        Objects.requireNonNull(listener);
        this.listener = listener;
    }

    /*
     * Warns the user that the saved token only applies to the current GitHub server.
     */
    @Override
    public final void run() {
        String message = "You have a saved authorisation token for your current GitHub server.  This token will not be valid for other GitHub installations.";
        String title = "GitHub Authorization";
        int messageType = JOptionPane.INFORMATION_MESSAGE;
        // The message dialog is parented on the listener's settings panel.
        ExtendedJOptionPane.showMessage(listener.panel, message, title, messageType);
    }
}
