/*
 * Toggles the viewer content type for the request or response side of a node by storing or
 * clearing a config object in a side-specific property. ViewAsTypeMenu reads the same property
 * keys to decide which item is ticked. Choosing the type that is already stored clears it.
 * Choosing any other type replaces the stored config with a plain one for that type.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionSide;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.eclipse.jdt.annotation.NonNull;

public class SimpleViewAsTypeAction extends AbstractAction {

   @NonNull
   private final TransactionProvider holder;
   @NonNull
   private final TransactionSide side;
   @NonNull
   private final ViewerContentType contentType;
   
   public SimpleViewAsTypeAction(@NonNull TransactionProvider holder, @NonNull TransactionSide side, @NonNull ViewerContentType contentType) {
      // The label is the bare display name, with no ellipsis, because no dialog follows.
      super(contentType.getDisplayName());
      this.holder = holder;
      this.side = side;
      this.contentType = contentType;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      final ModelNode2 nd = holder.getTransaction();
      // With no current transaction there is nothing to change.
      if (nd==null) return;

      final ViewerContentTypeConfig current;
      switch (side) {
         case REQUEST: {
           
         current = (ViewerContentTypeConfig) nd.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
         break;
         }
         case RESPONSE: {
            
         current = (ViewerContentTypeConfig) nd.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
         break;
            
         }
         default:
            // Only REQUEST and RESPONSE are handled; any other side throws before any property is
            // read or written.
            throw new IllegalStateException("Unsupported side: " + side);
      }
      
      final ViewerContentTypeConfig result;
      // The new config carries only the type, with null and false for the rest. Switching away
      // from a protobuf config that has a message type therefore drops that message type.
      if (current==null || current.getType()!=contentType) {
         result = new ViewerContentTypeConfig(contentType, null, false, null);
      } else {
         // already selected, so clear it
         result = null;
      }

      switch (side) {
         case REQUEST: {
            nd.setProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY", result, true);
            break;
         } 
         
         case RESPONSE: {
            nd.setProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY", result, true);
            break; 
         }
         
         default:
         }
   }
}
