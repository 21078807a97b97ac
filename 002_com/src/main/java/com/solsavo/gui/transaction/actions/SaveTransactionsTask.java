/*
 * Writes each selected transaction's response body to its mapped file, in the list's order, and
 * stops early when the progress monitor is cancelled. Before overwriting an existing file it asks
 * whether to replace, skip or cancel, unless "Replace All" was chosen earlier. Failures and the
 * case where nothing was written are reported through notifiers queued with
 * SwingUtilities.invokeLater.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.lib.CompressionUtils$ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils$UnsupportedContentEncodingException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class SaveTransactionsTask implements Runnable {
	private List files;
	private ProgressMonitor monitor;
	private Map transactionsByFile;
	private ActionEvent event;

	SaveTransactionsTask(final SaveTransactionsAction owner, final List files, final ProgressMonitor monitor, final Map transactionsByFile, final ActionEvent event) {
		super();
		this.files = files;
		this.monitor = monitor;
		this.transactionsByFile = transactionsByFile;
		this.event = event;
	}

	@Override
	public final void run() {
		// n counts files actually written, n2 counts files visited (including skipped ones) and
		// drives the progress bar, and n3 becomes 1 once "Replace All" is chosen.
		int n = 0;
		int n2 = 0;
		int n3 = 0;
		try {
			final Iterator<File> iterator = this.files.iterator();
			while (iterator.hasNext() && !this.monitor.isCanceled()) {
				final File key;
				final TransactionRecord transactionRecord = (TransactionRecord) this.transactionsByFile.get(key = iterator.next());
				++n2;
				this.monitor.setProgress(n2);
				this.monitor.setNote(transactionRecord.getFileName());
				if (n3 == 0 && key.exists()) {
					final int choice;
					// The dialog's result is taken as the index into the option array: 0 is
					// Replace All, 2 is Skip and 3 is Cancel. Any other result, including 1
					// (Replace), falls through and writes the file.
					if ((choice = ExtendedJOptionPane.showChoiceDialog((Component)this.event.getSource(), "A file named \"" + key.getAbsolutePath() + "\" already exists.", "Replace Existing File", 1, 2, null, new String[] { "Replace All", "Replace", "Skip", "Cancel" }, "Replace All")) == 0) {
						n3 = 1;
					}
					else {
						if (choice == 2) {
							continue;
						}
						if (choice == 3) {
							break;
						}
					}
				}
				byte[] rawResponseBody;
				// Fall back to the raw body when it cannot be decoded.
				try {
					rawResponseBody = transactionRecord.getDecodedResponseBody();
				}
				catch (CompressionUtils$ContentEncodingException ex) {
					rawResponseBody = transactionRecord.getRawResponseBody();
				}
				catch (CompressionUtils$UnsupportedContentEncodingException ex2) {
					rawResponseBody = transactionRecord.getRawResponseBody();
				}
				// Missing parent directories are created first, so nested target paths can be
				// written.
				key.getParentFile().mkdirs();
				try (final FileOutputStream fileOutputStream = new FileOutputStream(key)) {
					fileOutputStream.write(rawResponseBody);
					fileOutputStream.flush();
				}
				++n;
			}
		}
		catch (IOException ex3) {
			// The first IOException ends the whole loop, so later files are not attempted.
			SwingUtilities.invokeLater(new SaveTransactionsErrorNotifier(this, this.event, ex3));
		}
		finally {
			this.monitor.close();
		}
		// This check also runs after an IOException, so when nothing was saved both the error
		// dialog and the "nothing saved" notice are queued.
		if (n == 0) {
			SwingUtilities.invokeLater(new NothingSavedNotifier(this, this.event));
		}
	}
}
