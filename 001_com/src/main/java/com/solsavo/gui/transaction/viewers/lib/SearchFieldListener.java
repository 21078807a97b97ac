/*
 * Re-checks the search panel's query on every edit of the search field, whether text is inserted,
 * removed or has its attributes changed. This lets an invalid regex be flagged, and the find
 * buttons disabled, as the user types.
 */
package com.solsavo.gui.transaction.viewers.lib;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SearchFieldListener implements DocumentListener {
   private TransactionSearchPanel panel;

   SearchFieldListener(TransactionSearchPanel panel) {
      this.panel = panel;
   }

   @Override
   public final void insertUpdate(DocumentEvent event) {
      this.panel.validateQuery();
   }

   @Override
   public final void removeUpdate(DocumentEvent event) {
      this.panel.validateQuery();
   }

   @Override
   public final void changedUpdate(DocumentEvent event) {
      this.panel.validateQuery();
   }
}
