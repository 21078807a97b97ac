/*
 * Shows an information dialog, parented to the gist panel, saying that the saved token is tied to
 * the current GitHub server. The listener queues it with invokeLater, so it appears after the item
 * event has been handled.
 */
package com.solsavo.gui.settings;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import javax.swing.JOptionPane;

final class GithubAuthWarningTask implements Runnable {
	private GistAuthTokenListener listener;

	GithubAuthWarningTask(GistAuthTokenListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		ExtendedJOptionPane.showMessage(listener.panel, "You have a saved authorisation token for your current GitHub server.  This token will not be valid for other GitHub installations.", "GitHub Authorization", JOptionPane.INFORMATION_MESSAGE);
	}
}
