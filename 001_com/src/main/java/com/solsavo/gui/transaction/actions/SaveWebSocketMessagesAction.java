/*
 * Exports a transaction's non-control WebSocket messages into a directory the user picks, one file
 * per message. A base name comes from the last path segment or from the host. Each data message is
 * numbered in order and tagged with its direction and a text or binary extension. Clashes with
 * existing files are checked for all targets up front and confirmed in one dialog. Then the entry
 * list and a progress monitor go to a background task.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;
import com.solsavo.gui.utils.FileChooserUtil;
import com.solsavo.model.TransactionRecord;
import com.xk72.common.util.BackgroundExecutor;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.util.TextUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;

public class SaveWebSocketMessagesAction extends AbstractAction {
   
   private final TransactionRecord transaction;
   
   public SaveWebSocketMessagesAction(TransactionRecord rq) {
      super("Save WebSocket Messages…");
      this.transaction = rq;
   }

   public void actionPerformed(ActionEvent ev) {
      if (transaction==null) return;
      
      JFileChooser fc = FileChooserUtil.getChooser();
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fc.setDialogTitle("Select a directory to save into");
      fc.setApproveButtonText("Select");
      
      if (fc.showOpenDialog((Component) ev.getSource())!=JFileChooser.APPROVE_OPTION) return;
      
      File dir = fc.getSelectedFile();
      // Checked again after the chooser because the selected file may not be an existing
      // directory.
      if (!dir.isDirectory()) {
         ExtendedJOptionPane.showMessage((Component) ev.getSource(), "Invalid directory selected. Please select a directory to save into.", "Save All", JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      List<WebSocketMessage> messages = transaction.getWebSocketMessages();
      
      String fileName = transaction.getPath();
      // Keeps the text after the last slash, so "/chat/socket" gives "socket". A path ending in a
      // slash gives an empty name and the host is used. With no slash, -1+1 is 0 and the whole
      // path is kept.
      int so = fileName.lastIndexOf('/')+1;
      fileName = fileName.substring(so);
      
      if (fileName.isEmpty()) {
         fileName = transaction.getHost();
         fileName = TextUtils.urlEncode(fileName, false);
      } else {
         // keep it short
         if (fileName.length()>32) fileName = fileName.substring(0, 32);   
         fileName = TextUtils.urlEncode(fileName, false); 
      }
      
      List<WebSocketExportEntry> files = new ArrayList<WebSocketExportEntry>(messages.size());
      int dups = 0;
      File firstDup = null;
      
      // Only client and server messages increment the count, so skipped control frames leave no
      // gaps in the numbering.
      int count = 0;
      
      for (WebSocketMessage msg : messages) {
         if (msg.getType().isControl()) continue;
         
         String name = null;
         switch (msg.getSource()) {
            case CLIENT: {
               count++;
               name = buildFileName(fileName, count, msg);
               break;
            }
            
            case SERVER: {
               count++;
               name = buildFileName(fileName, count, msg);
               break;
            }
            
            default:
               break;
         }
         
         File file = new File(dir, name);
         final boolean exists = file.exists();
         if (exists) {
            dups++;
            // Holds the last clashing file found; it is read only when there is exactly one clash,
            // where it is that file.
            firstDup = file;
         }
         
         files.add(new WebSocketExportEntry(file, msg));
      }
         
      if (dups>0) {
         // With one clash the dialog names that file; with more it shows only the count. Index 0
         // is Replace or Replace All, and any other result, including closing the dialog, returns
         // before anything is written.
         int opt = dups==1 ? 
               ExtendedJOptionPane.showOptionDialog((Component) ev.getSource(), "A file named \"" + firstDup.getName() + "\" already exists.", "Replace Existing File", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace", "Cancel"}, "Replace") :
                  ExtendedJOptionPane.showOptionDialog((Component) ev.getSource(), dups + " files already exist and will be replaced.", "Replace Existing Files", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[]{"Replace All", "Cancel"}, "Replace All");
            
         if (opt==0) {
            /* Replace/Replace All */
         }
         else {
            /* Cancel or closed */
            return;
         }
      }
      
      // Empty when there were no messages or all of them were control frames.
      if (files.isEmpty()) {
         ExtendedJOptionPane.showMessage((Component) ev.getSource(), "No messages were found to save.", "Save All", JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      // The monitor's range runs from 0 to the entry count, one step per file.
      ProgressMonitor monitor = new ProgressMonitor((Component) ev.getSource(), "Saving files…", "", 0, files.size());
      BackgroundExecutor.execute(new SaveFilesTask(this, files, monitor, ev));
   }

   private static String buildFileName(String name, int count, WebSocketMessage message) {
      StringBuffer sb = new StringBuffer();
      sb.append(name);
      sb.append('_');
      
      // Zero-padded to six digits so that names sort in message order: count 7 gives "000007", and
      // counts above 999999 just get more digits.
      sb.append(String.format("%06d", count));

      switch (message.getSource()) {
         case CLIENT: {
            sb.append("_client");
            break;
         }
         
         case SERVER: {
            sb.append("_server");
            break;
         }
         
         default:
            break;
      }
      
      // TEXT and ENCODED_TEXT get .txt and every other type gets .bin. For example, base "socket"
      // and a third message that is server text give "socket_000003_server.txt".
      switch (message.getType()) {
         case TEXT:
         case ENCODED_TEXT: {
            sb.append(".txt");
            break;
         }
         
         default: {
            sb.append(".bin");
            break;
         }
      }
      
      return sb.toString();
   }

}
