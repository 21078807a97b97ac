/*
 * Entry point for publishing selected transactions as a gist. The constructor flattens the
 * selected model nodes into transaction records sorted by date. Publish then checks for a token
 * and the size limit, builds a GitHub client and a gist from GistContents, and shows a wait
 * cursor. It hands creation to a background GistCreateTask, which later restores the cursor.
 * putFile and joinFields are shared helpers for building the gist files.
 */
package com.solsavo.gist;

import com.solsavo.CharlesContext;
import com.solsavo.config.GistConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.model.TransactionCollector;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionDateComparator;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.Fields;

import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.eclipse.egit.github.core.Gist;
import org.eclipse.egit.github.core.GistFile;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * controls publishing transactions to a GitHub gist
 */
public final class GistPublisher {

  static final Logger log = LoggerFactory.getLogger("com.solsavo.publish.Publisher");

  private List<TransactionRecord> transactions;

  public GistPublisher(ModelNode2[] transactions) {
    final TransactionCollector collector = new TransactionCollector();
    collector.addAll(transactions);
    final List<TransactionRecord> list = collector.getItems();
    Collections.sort(list, new TransactionDateComparator());
    this.transactions = list;
  }

  public final void publish() {
    // With nothing selected there is nothing to publish, and returning here also keeps
    // GistContents from ever seeing an empty list.
    if (transactions.isEmpty()) {
      return;
    }

    final GistConfiguration settings = CharlesContext.getInstance().getConfiguration().getGistConfiguration();

    if (settings.getToken() == null) {
      ExtendedJOptionPane.showMessage(
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
          "You must authorize Charles to publish Gists using your GitHub account in the Publish Gist Settings in the Tools menu.",
          "Publish Gist",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    long tot = 0;
    for (TransactionRecord exchange : transactions) {
      tot += exchange.getRequestSize2();
      tot += exchange.getResponseSize2();
      
      // The limit is in millions of bytes, and the running total of request and response sizes is
      // checked after each transaction, so a limit of 2 aborts as soon as the total passes
      // 2,000,000 bytes.
      if (tot > settings.getPublishLimit() * 1000000L) {
        CharlesContext.getInstance().info("Gist publish aborted", "The size of the selected transaction(s) was greater than the configured maximum publish size");
        return;
      }
    }

    final GitHubClient client;
    if (settings.isEnterpriseGitHub()) {
      // Host, port and scheme come from the configured enterprise URL, and https is used when the
      // URL carries no scheme.
      URI uri = URI.create(settings.getEnterpriseUrl());
      client = new GitHubClient(uri.getHost(), uri.getPort(), uri.getScheme() == null ?
          "https" : uri.getScheme());
    } else {
      client = new GitHubClient();
    }
    if (settings.getToken() != null) {
      client.setOAuth2Token(settings.getToken());
    }
    client.setUserAgent("Charles Proxy");

    Gist gist = new Gist();
    // A secret setting in the configuration maps to a non-public gist.
    gist.setPublic(!settings.isSecret());

    final GistContents contents = new GistContents(transactions);
    gist.setDescription(contents.getDescription());
    gist.setFiles(contents.getFiles());

    // The wait cursor is set here on the calling thread and cleared by CursorResetTask once the
    // background task finishes.
    CharlesFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    BackgroundExecutor.execute(new GistCreateTask(this, client, gist, settings, false));
  }

  /** adds a file to the gist only when it has content */
  static void putFile(Map<String, GistFile> files, String filename, String content) {
    // Null or empty content is skipped, so a transaction with no request or response text adds
    // fewer than two files.
    if (content != null && content.length() > 0) {
      GistFile gistFile = new GistFile();
      gistFile.setContent(content);
      files.put(filename, gistFile);
    }
  }

  /** concatenates the header fields and the body text, skipping nulls */
  static String joinFields(Fields fields, String text) {
    StringBuilder buff = new StringBuilder();
    if (fields != null) {
      buff.append(fields.toString());
    }
    if (text != null) {
      buff.append(text);
    }
    return buff.toString();
  }

}
