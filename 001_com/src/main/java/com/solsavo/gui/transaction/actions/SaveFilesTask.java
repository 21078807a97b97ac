/*
 * Background job that writes each WebSocket export entry's message content to its own file while
 * updating a ProgressMonitor. It stops early when the user cancels. An IOException ends the loop
 * and is reported on the event thread. The monitor is closed in every case.
 */
package com.solsavo.gui.transaction.actions;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

final class SaveFilesTask implements Runnable
{
	private List items;
	private ProgressMonitor monitor;
	final ActionEvent event;
	private SaveWebSocketMessagesAction action;

    SaveFilesTask(SaveWebSocketMessagesAction action, List items, ProgressMonitor monitor, ActionEvent event)
    {
      this.action = action;
      this.items = items;
      this.monitor = monitor;
      this.event = event;
    }

    @Override
	public final void run()
	    {
	      try
	      {
	        int i = 0;
	        Iterator iterator = this.items.iterator();
	        while ((iterator.hasNext()) && (!this.monitor.isCanceled()))
	        {
	          WebSocketExportEntry entry = (WebSocketExportEntry)iterator.next();
	          // Progress is 1-based: after the n-th entry the monitor shows n.
	          this.monitor.setProgress(++i);
	          this.monitor.setNote(entry.file.getName());
	          byte[] content;
	          // Null content is written as an empty file. Each file is truncated rather than
	          // appended to.
	          if ((content = entry.message.getContent()) == null)
	            content = new byte[0];
	          try (FileOutputStream stream = new FileOutputStream(entry.file, false);)
	          {
	            stream.write(content);
	          }
	          // Sets the file's modification time to the message's end time when that is known.
	          if (entry.message.getEnd() != null)
	            entry.file.setLastModified(entry.message.getEnd().getTime());
	        }
	      }
	      catch (IOException e)
	      {
	        SwingUtilities.invokeLater(new ExportErrorNotifier(this, e));
	      }
	      finally
	      {
	        this.monitor.close();
	      }
	    }
}
