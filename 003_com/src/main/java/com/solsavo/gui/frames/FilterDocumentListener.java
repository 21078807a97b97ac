/*
 * Keeps the log view in step with the filter field: every insert, removal or attribute change in
 * the filter's document calls refreshLog, which re-filters all stored messages and replaces the
 * pane text.
 */
package com.solsavo.gui.frames;

import java.util.Objects;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class FilterDocumentListener implements DocumentListener
{
   private LogFrame logFrame;
   
   FilterDocumentListener(LogFrame logFrame)
   {
      Objects.requireNonNull(logFrame);
      this.logFrame = logFrame;
   }
   
   @Override
   public final void changedUpdate(DocumentEvent e)
   {
      logFrame.refreshLog();
   }

   @Override
   public final void insertUpdate(DocumentEvent e)
   {
     logFrame.refreshLog();
   }

   @Override
   public final void removeUpdate(DocumentEvent e)
   {
      logFrame.refreshLog();
   }
}
