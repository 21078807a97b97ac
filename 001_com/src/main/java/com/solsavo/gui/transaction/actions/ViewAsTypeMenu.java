/*
 * Builds the "View Request As" or "View Response As" submenu with one check-box item per viewer
 * content type. PROTOBUF gets the dialog-based action and every other type the simple toggle
 * action. The items array, the holder and the side go to a menu listener. isTypeSelected reads the
 * same per-side property that both actions write.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.ViewerContentTypeConfig;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionSide;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import lombok.NonNull;

public class ViewAsTypeMenu extends JMenu {
   
   public static ViewAsTypeMenu createRequestMenu(TransactionProvider holder) {
      return new ViewAsTypeMenu(holder, TransactionSide.REQUEST, "View Request As");
   }
   
   public static ViewAsTypeMenu createResponseMenu(TransactionProvider holder) {
      return new ViewAsTypeMenu(holder, TransactionSide.RESPONSE, "View Response As");
   }
   
   private ViewAsTypeMenu(@NonNull TransactionProvider holder, @NonNull TransactionSide side, String caption) {
      super(caption);
      
      // The array is sized to the enum and filled by ordinal, so items[type.ordinal()] finds that
      // type's item.
      JCheckBoxMenuItem[] items = new JCheckBoxMenuItem[ViewerContentType.values().length];
      for (ViewerContentType type: ViewerContentType.values()) {
         final JCheckBoxMenuItem item = new JCheckBoxMenuItem();
         if (type==ViewerContentType.PROTOBUF) {
            item.setAction(new ViewAsTypeAction(holder, side, type));
         } else {
            item.setAction(new SimpleViewAsTypeAction(holder, side, type));
         }
         items[type.ordinal()] = item;
         add(item);
      }

      addMenuListener(new ViewAsTypeMenuListener(this, items, holder, side));
   }

   static boolean isTypeSelected(final TransactionProvider holder, @NonNull TransactionSide side, ViewerContentType type) {
      final ModelNode2 nd = holder.getTransaction();
      // With no transaction, no type counts as selected.
      if (nd==null) return false;
      
      final ViewerContentTypeConfig config;
      switch (side) {
         case REQUEST: {
            config = (ViewerContentTypeConfig) nd.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.REQUEST_VIEWER_CONTENT_TYPE_PROPERTY");
            break;
         } 
         
         case RESPONSE: {
            config = (ViewerContentTypeConfig) nd.getProperty("com.solsavo.gui.transaction.viewers.TransactionViewerContentTypeManager.RESPONSE_VIEWER_CONTENT_TYPE_PROPERTY");
            break;
         } 
         
         default:
            throw new IllegalStateException("Unsupported side: " + side);
      }
      
      // True only when a config is stored and its type equals the given one. A stored PROTOBUF
      // config makes PROTOBUF true and every other type false.
      return (config!=null && config.getType()==type);
   }
}
