/*
 * Publishes the transactions under the given model nodes as a GitHub Gist. The constructor gathers
 * them and sorts them by start time. publish checks for an access token and a size limit, builds a
 * GitHubClient and the Gist content, sets the wait cursor, and hands the upload to a
 * GistPublishTask on a background executor. putFile and concatContent are helpers that
 * GistContentBuilder uses for each file.
 */
package com.solsavo.publish;

import com.solsavo.CharlesContext;
import com.solsavo.config.GistConfiguration;
import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.model.StartTimeComparator2;
import com.solsavo.model.TransactionCollector;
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

public final class GistPublisher {
	/**
	 * This logger is shared with GistPublishTask, which logs publish failures through it.
	 */
	static final Logger log = LoggerFactory.getLogger("com.solsavo.publish.Publisher");
	private List<RecordedTransaction> transactions;

	public GistPublisher(ModelNode2[] nodes) {
		TransactionCollector c = new TransactionCollector();
		c.addAll(nodes);
		List<RecordedTransaction> items = c.getItems();
		Collections.sort(items, new StartTimeComparator2());
		this.transactions = items;
	}

	public final void publish() {
		// With nothing selected, publish returns without any message or network call.
		if (transactions.isEmpty()) {
			return;
		}
		GistConfiguration settings = CharlesContext.getInstance().getConfiguration().getGistConfiguration();
		boolean notAuthed = settings.getAccessToken() == null;
		if (notAuthed) {
			ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
					"You must authorize Charles to publish Gists using your GitHub account in the Publish Gist Settings in the Tools menu.", "Publish Gist", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// This is a running total of request plus response sizes, checked after each addition so
		// publishing stops as soon as the limit is passed. For example, a limit of 2 allows a
		// total of up to 2000000.
		long totalSize = 0L;
		for (RecordedTransaction transaction : transactions) {
			totalSize = totalSize + transaction.getRequestSize() + transaction.getResponseSize();
			if (totalSize > settings.getMaxPublishMegabytes() * 1000000L) {
				CharlesContext.getInstance().info("Gist publish aborted", "The size of the selected transaction(s) was greater than the configured maximum publish size");
				return;
			}
		}
		GitHubClient client;
		if (settings.isEnterprise()) {
			URI uri = settings.getEnterpriseUri();
			// The enterprise host and port come from the configured URI, with the scheme
			// defaulting to https when the URI has none.
			client = new GitHubClient(uri.getHost(), uri.getPort(), uri.getScheme() == null ? "https" : uri.getScheme());
		} else {
			client = new GitHubClient();
		}
		if (settings.getAccessToken() != null) {
			client.setOAuth2Token(settings.getAccessToken());
		}
		client.setUserAgent("Charles Proxy");
		Gist gist = new Gist();
		// The private setting turns off the Gist's public flag.
		gist.setPublic(!settings.isPrivate());
		GistContentBuilder builder = new GistContentBuilder(transactions);
		gist.setDescription(builder.describe());
		gist.setFiles(builder.buildFiles());
		CharlesFrame.getInstance().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Quiet is false here, so GistPublishTask shows the link dialog only when the
		// publish.gist.url preference is absent.
		Runnable target = new GistPublishTask(this, client, gist, settings, false);
		BackgroundExecutor.execute(target);
	}

	static void putFile(Map<String, GistFile> map, String filename, String content) {
		// Null or empty content adds no entry, so a file is created only when its header or body
		// has text.
		if (content != null && content.length() > 0) {
			GistFile gistFile = new GistFile();
			gistFile.setContent(content);
			map.put(filename, gistFile);
		}
	}

	/**
	 * The header text comes first, then the body, and either may be null; when both are null the
	 * result is an empty string, which putFile skips.
	 */
	static String concatContent(Fields name, String value) {
		StringBuilder builder = new StringBuilder();
		if (name != null) {
			builder.append(name.toString());
		}
		if (value != null) {
			builder.append(value);
		}
		return builder.toString();
	}
}
