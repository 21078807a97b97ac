/*
 * Writes each WebSocket message's content to its entry's file, overwriting it, and stops early
 * when the progress monitor is cancelled. The first IOException ends the loop and queues an error
 * report; the monitor is closed in every case.
 */
package com.solsavo.gui.transaction.actions;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class SaveWebSocketMessagesTask implements Runnable {
	private List entries;
	private ProgressMonitor monitor;
	private ActionEvent event;

	SaveWebSocketMessagesTask(final SaveWebSocketMessagesAction owner, final List entries, final ProgressMonitor monitor, final ActionEvent event) {
		super();
		this.entries = entries;
		this.monitor = monitor;
		this.event = event;
	}

	@Override
	public final void run() {
		try {
			int n = 0;
			final Iterator<MessageSaveEntry> iterator = this.entries.iterator();
			while (iterator.hasNext() && !this.monitor.isCanceled()) {
				final MessageSaveEntry messageSaveEntry = iterator.next();
				this.monitor.setProgress(++n);
				this.monitor.setNote(messageSaveEntry.file.getName());
				byte[] content;
				// A message with null content still produces a file, created empty.
				if ((content = messageSaveEntry.message.getContent()) == null) {
					content = new byte[0];
				}
				try (final FileOutputStream fileOutputStream = new FileOutputStream(messageSaveEntry.file, false)) {
					fileOutputStream.write(content);
				}
				// The file's modification time is set to the message's end time when one exists;
				// otherwise it stays at the write time.
				if (messageSaveEntry.message.getEnd() != null) {
					messageSaveEntry.file.setLastModified(messageSaveEntry.message.getEnd().getTime());
				}
			}
		}
		catch (IOException ex) {
			SwingUtilities.invokeLater(new SaveErrorReporter(this, this.event, ex));
			return;
		}
		finally {
			this.monitor.close();
		}
	}
}
