/*
 * Runs the Gist upload off the Swing thread. It creates the Gist through GistService, then either
 * opens it in a browser or queues a dialog showing its address. Failures are logged and reported
 * to the user, not thrown, and the cursor reset is always queued.
 */
package com.solsavo.publish;

import com.solsavo.CharlesContext;
import com.solsavo.bundle.BrowserLauncher;
import com.solsavo.config.GistConfiguration;

import javax.swing.SwingUtilities;

import org.eclipse.egit.github.core.Gist;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.eclipse.egit.github.core.service.GistService;

final class GistPublishTask implements Runnable {
	private GitHubClient client;
	private Gist gist;
	private GistConfiguration settings;
	private boolean quiet;

	GistPublishTask(GistPublisher publisher, GitHubClient client, Gist gist, GistConfiguration configuration, boolean quietMode) {
		this.client = client;
		this.gist = gist;
		this.settings = configuration;
		this.quiet = quietMode;
	}

	@Override
	public final void run() {
		CharlesContext instance = CharlesContext.getInstance();
		try {
			// The Gist returned by the service, not the one submitted, carries the HTML address
			// used below.
			Gist gist = new GistService(client).createGist(this.gist);
			if (settings.isOpenInBrowser()) {
				BrowserLauncher.openUrl(gist.getHtmlUrl());
			} else if (quiet || !instance.getConfiguration().getPreferences().contains("publish.gist.url")) {
				SwingUtilities.invokeLater(new GistLinkDialog(this, quiet, instance, gist));
			}
		} catch (Exception e) {
			GistPublisher.log.warn("Failed to publish Gist", e);
			instance.error("Failed to publish Gist.\nPlease check you are connected to the internet and your Gist integration settings are correct.");
		} finally {
			// This sits in finally so the wait cursor is cleared after both success and failure.
			SwingUtilities.invokeLater(new CursorResetTask(this));
		}
	}
}
