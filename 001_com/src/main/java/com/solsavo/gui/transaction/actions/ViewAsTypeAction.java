/*
 * View-as-type action that ViewAsTypeMenu uses for PROTOBUF. Before storing a choice, it opens an
 * OK/Cancel dialog holding a protobuf type panel. If the side's stored config already has this
 * type, the config is cleared at once with no dialog. Otherwise a copy of the stored config, or a
 * fresh one, is set to this type and seeds the panel's message type, delimited mode and JSON flag.
 * The dialog's listener gets this action, that working config, the panel and the transaction.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.transaction.viewers.ProtobufTypePanel;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.ViewerConfigPanel;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.gui.utils.Dialogs;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import lombok.NonNull;

public class ViewAsTypeAction extends AbstractAction {
   
   @NonNull
   private final TransactionProvider holder;
   @NonNull
   private final TransactionSide side;
   @NonNull
   private final ViewerContentType contentType;

   public ViewAsTypeAction(@NonNull TransactionProvider holder, @NonNull TransactionSide side, @NonNull ViewerContentType contentType) {
      // The ellipsis marks that a dialog follows the choice.
      super(contentType.getDisplayName() + "…");
      this.holder = holder;
      this.side = side;
      this.contentType = contentType;
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      final TransactionRecord rq = holder.getTransaction();
      if (rq==null) return;
      
      final ViewerContentTypeConfig current;
      switch (side) {
         case REQUEST: {
            current = (ViewerContentTypeConfig) rq.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
            break;
         }
         
         case RESPONSE: {
            current = (ViewerContentTypeConfig) rq.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
            break;
         }
         
         default:
            throw new IllegalStateException("Unsupported side: " + side);
      }
      
      // Picking the active type again toggles it off and skips the dialog.
      if (current!=null && current.getType()==contentType) {
         // the current content type is the same (that is, this menu item was selected) so clear the setting
         setViewerSettings(rq, null);
         return;
      }
      
      final ViewerContentTypeConfig cfg;
      if (current==null) {
         cfg = new ViewerContentTypeConfig();
      } else {
         // A new object is built so that edits made while the dialog is open go into cfg and not
         // into the config held in the property.
         cfg = new ViewerContentTypeConfig(current.getType(), current.getProtobufMessageType(), current.isJson(), current.getProtobufDelimited());
      }
      
      // The type is set after the copy, so the earlier config's protobuf settings carry over. For
      // example, a JSON flag that was true stays true.
      cfg.setType(contentType);
      
      final ProtobufTypePanel protobufTypePanel;
      protobufTypePanel = new ProtobufTypePanel();
      protobufTypePanel.setSelectedType(cfg.getProtobufMessageType());
      protobufTypePanel.setMessageMode(cfg.getProtobufDelimited());
      protobufTypePanel.setJsonSelected(cfg.isJson());
      
      final JPanel cfgPanel = new JPanel(ViewerConfigPanel.createLayout());
      protobufTypePanel.addTo(cfgPanel);
         
      final ViewerRefreshListener listener = new ViewerRefreshListener(this, cfg, protobufTypePanel, rq);
      
      Dialogs.showOkCancelDialog("Details", cfgPanel, listener, CharlesFrame.getInstance());
   }
   
   /**
    * Package-visible store for one side's config; a null result clears that side. The switch has
    * no default, so any other side stores nothing.
    */
   final void setViewerSettings(TransactionRecord rq, final ViewerContentTypeConfig result) {
      switch (side) {
         case REQUEST: {
            rq.setProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY", result, true);
            break;
         }
         
         case RESPONSE: {
            rq.setProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY", result, true);
         }
      }
   }
}
