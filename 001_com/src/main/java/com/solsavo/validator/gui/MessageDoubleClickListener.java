/*
 * Handles double-clicks in the validator overview table. A double-click on the first column of a
 * row whose node holds a ValidatorMessage makes the selection target select that message's range,
 * which ValidatorOverviewPanel.findMessageRange works out within the panel's first entry.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.lib.treetable.DefaultTreeTableNode;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.model.ModelNode2;
import com.solsavo.validator.ValidatorMessage;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

final class MessageDoubleClickListener extends MouseAdapter {
  private ValidatorOverviewPanel owner;

  private com.solsavo.gui.session.list.SelectionListener selectionTarget;

  MessageDoubleClickListener(final ValidatorOverviewPanel owner, final com.solsavo.gui.session.list.SelectionListener selectionTarget) {
    this.owner = owner;
    this.selectionTarget = selectionTarget;
  }

  @Override
  public final void mouseClicked(final MouseEvent e) {
    // Skips events that another listener has already consumed.
    if(e.isConsumed()) {
      return;
    }

    if(e.getClickCount() == 2) {
      int row = this.owner.table.rowAtPoint(e.getPoint());
      int column = this.owner.table.columnAtPoint(e.getPoint());
      // rowAtPoint returns -1 outside any row, so clicks below the last row are ignored.
      if(row >= 0 && column == 0) {
        DefaultTreeTableNode node = (DefaultTreeTableNode) this.owner.table.getModel().getValueAt(row, 0);
        if(node.getUserObject() != null) {
          if(node.getUserObject() instanceof ValidatorMessage) {
            ValidatorMessage message = (ValidatorMessage) node.getUserObject();
            final @NonNull ModelNode2 @Nullable [] models = this.owner.entries;
			if(models != null) {
				// Only the first entry is used, and it is cast to ValidatedTransaction, so entries
				// must hold that type.
				final com.solsavo.validator.@Nullable ValidatedTransaction validation = (com.solsavo.validator.ValidatedTransaction) models[0];
				this.selectionTarget.select(ValidatorOverviewPanel.findMessageRange(validation, message));
			}
          }
        }

        // Consumes every handled first-column double-click, even when nothing was selected.
        e.consume();
      }
    }
  }
}
