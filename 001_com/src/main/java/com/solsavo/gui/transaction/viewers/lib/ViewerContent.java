/*
 * Describes one displayable view of a transaction side: the main component, optional surrounding
 * components, an activation hook, search binding and text access. The four extra components
 * default to null and onActivate defaults to doing nothing, so implementations supply only what
 * they use.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public interface ViewerContent {
   @NonNull TransactionRecord getTransaction();

   @NonNull TransactionSide getSide();

   default @Nullable JComponent getTopComponent() {
      return null;
   }

   default @Nullable JComponent getBottomComponent() {
      return null;
   }

   default @Nullable JComponent getSideComponent() {
      return null;
   }

   default @Nullable JComponent getExtraComponent() {
      return null;
   }

   default void onActivate() {
   }

   @NonNull JComponent createComponent();

   void bindSearch(@NonNull SearchHit match);

   String getText();

   void setText(String text);

   /**
    * The default asks for focus on whatever createComponent returns at that moment. It returns
    * false when the request is sure to fail.
    */
   default boolean requestFocus() {
      return this.createComponent().requestFocusInWindow();
   }
}
