/*
 * Runnable that applies a from/to range to the dialog's hits tree model and then shows the
 * resulting count, with digit grouping, in the dialog's status label.
 */
package com.solsavo.gui.find;

import com.solsavo.lib.ConfiguredFormatter;
import com.solsavo.model.ModelNode2;

import java.util.Objects;

final class ResultsRefresher implements Runnable {
   private ModelNode2 from;
   private ModelNode2 to;
   private AdvancedFindDialog dialog;

   ResultsRefresher(AdvancedFindDialog dialog, ModelNode2 from, ModelNode2 to) {
      this.from = from;
      this.to = to;
      // Only the dialog is checked for null. The range bounds are passed through as given.
      Objects.requireNonNull(dialog);
      this.dialog = dialog;
   }

   @Override
   public final void run() {
      // The range must be set before getCount is called, so that the label reports the new range.
      this.dialog.hitsTreeModel.setRange(this.from, this.to);
      long count = this.dialog.hitsTreeModel.getCount();
      this.dialog.statusLabel.setText("Displaying " + ConfiguredFormatter.current().formatGrouped(count) + " results");
   }
}
