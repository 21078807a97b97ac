/*
 * Viewer content that just shows a fixed text string in a label. It takes no part in search or
 * editing: bindSearch does nothing, getText reports null whatever string was passed in, and
 * setText ignores what it is given. Each createComponent call builds a new label.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.eclipse.jdt.annotation.NonNull;

public final class TextViewerContent implements ViewerContent {
   private final @NonNull TransactionRecord exchange;
   private final @NonNull TransactionSide side;
   private final @NonNull String text;

   public TextViewerContent(@NonNull TransactionRecord exchange, TransactionSide side, @NonNull String text) {
      this.exchange = exchange;
      this.side = side;
      this.text = text;
   }

   @Override
   @NonNull
   public final JComponent createComponent() {
      return new JLabel(this.text);
   }

   @Override
   @NonNull
   public final TransactionRecord getTransaction() {
      return this.exchange;
   }

   @Override
   @NonNull
   public final TransactionSide getSide() {
      return this.side;
   }

   @Override
   public final void bindSearch(@NonNull SearchHit match) {
   }

   @Override
   public final String getText() {
      return null;
   }

   @Override
   public final void setText(String text) {
   }
}
