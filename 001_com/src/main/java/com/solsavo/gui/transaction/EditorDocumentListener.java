/*
 * Mirrors the editor text area into the notes of the owner's current transaction. Every insert,
 * removal or attribute change copies the whole text across, and edits made while no transaction is
 * set are not stored.
 */
package com.solsavo.gui.transaction;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class EditorDocumentListener implements DocumentListener
{
   private NotesViewerPanel owner;
   
   EditorDocumentListener(NotesViewerPanel owner)
   {
      this.owner = owner;
   }

   public final void changedUpdate(DocumentEvent e)
   {
      pushText();
   }

   public final void insertUpdate(DocumentEvent e)
   {
      pushText();
   }

   public final void removeUpdate(DocumentEvent e)
   {
      pushText();
   }

   private void pushText()
   {
      if (this.owner.transaction != null)
      {
         this.owner.transaction.setNotes(this.owner.textArea.getText());
      }
   }
}
