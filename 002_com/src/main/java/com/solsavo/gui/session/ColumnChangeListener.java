/*
 * Rebuilds the sequence filter whenever a column is added to or removed from the watched table
 * column model, handing the frame's newly built filter to the sequence buffer; margin, move and
 * selection changes are ignored, as they leave the set of columns unchanged.
 */
package com.solsavo.gui.session;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnChangeListener implements TableColumnModelListener {
   private SequenceModel.SequenceBuffer callback;
   private AbstractSessionFrame frame;

   ColumnChangeListener(AbstractSessionFrame frame, SequenceModel.SequenceBuffer callback) {
      // Unlike frame, callback is not null-checked, so a null buffer only fails at the first
      // column add or remove.
      this.callback = callback;
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public final void columnAdded(TableColumnModelEvent event) {
      this.callback.setFilter(this.frame.buildSequenceFilter());
   }

   @Override
   public final void columnMarginChanged(ChangeEvent event) {
   }

   @Override
   public final void columnMoved(TableColumnModelEvent event) {
   }

   @Override
   public final void columnRemoved(TableColumnModelEvent event) {
      this.callback.setFilter(this.frame.buildSequenceFilter());
   }

   @Override
   public final void columnSelectionChanged(ListSelectionEvent event) {
   }
}
