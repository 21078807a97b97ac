/*
 * Reacts to a change of GitHub server on the gist settings panel. The enterprise URL field is
 * enabled only for a SELECTED event, and while a token is saved a warning is queued to show later
 * on the event thread.
 */
package com.solsavo.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class GistAuthTokenListener implements ItemListener {
	private boolean wasPrompted;
	final GistIntegrationSettingsPanel panel;

	GistAuthTokenListener(GistIntegrationSettingsPanel panel) {
		this.panel = panel;
		// Starting at true means the first change made while a token is saved shows the warning.
		// After that the flag alternates, giving warn, skip, warn.
		wasPrompted = true;
	}

	@Override
	public final void itemStateChanged(ItemEvent itemEvent) {
		panel.enterpriseURL.setEnabled(itemEvent.getStateChange() == ItemEvent.SELECTED);

		// With a saved token, warn on every other change only
		String text = panel.token.getText();
		if (text != null && !text.isEmpty()) {
			if (wasPrompted) {
				wasPrompted = false;
				SwingUtilities.invokeLater(new GithubAuthWarningTask(this));
			} else {
				wasPrompted = true;
			}
		}
	}
}
