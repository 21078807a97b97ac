/*
 * Creates a gist through the GitHub API off the event thread and then reports the outcome on it.
 * After a successful create it either opens the gist's page in the browser or queues a dialog with
 * the URL, unless that notice was dismissed and not suppressed. Failures are logged and shown to
 * the user as an error.
 */
package com.solsavo.gist;

import com.solsavo.CharlesContext;
import com.solsavo.bundle.BrowserLauncher;
import com.solsavo.config.GistConfiguration;

import javax.swing.SwingUtilities;

import org.eclipse.egit.github.core.Gist;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.eclipse.egit.github.core.service.GistService;

/**
 * publishes a new Gist via the GitHub API
 */
final class GistCreateTask implements Runnable {

  private GitHubClient client;

  private Gist gist;

  private GistConfiguration settings;

  final boolean suppressOption;

  private GistPublisher publisher;

  GistCreateTask(GistPublisher publisher, GitHubClient client, Gist gist, GistConfiguration gistConfig, boolean suppressOption) {
    this.publisher = publisher;
    this.client = client;
    this.gist = gist;
    this.settings = gistConfig;
    this.suppressOption = suppressOption;
  }

  @Override
  public final void run() {
    final CharlesContext context = CharlesContext.getInstance();
    try {
      Gist newGist = new GistService(client).createGist(gist);
      if (settings.isOpenGist()) {
        BrowserLauncher.openUrl(newGist.getHtmlUrl());
      } else {
        // When suppressOption is false and the publish.gist.url warning has been dismissed,
        // nothing is shown.
        if (!suppressOption && context.getConfiguration().getUserInterfaceConfiguration().isWarningDismissed("publish.gist.url")) {
          // silent mode
        } else {
          SwingUtilities.invokeLater(new GistPublishedDialog(this, context, newGist));
        }
      }
    } catch (Exception e) {
      GistPublisher.log.warn("Failed to publish Gist", e);
      context.error("Failed to publish Gist.\nPlease check you are connected to the internet and your Gist integration settings are correct.");
    } finally {
      // Runs on success and on failure, putting the cursor reset on the event thread to undo the
      // wait cursor that was set before this task started.
      SwingUtilities.invokeLater(new CursorResetTask(this));
    }
  }

}
