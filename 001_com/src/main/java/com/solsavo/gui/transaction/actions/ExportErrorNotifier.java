/*
 * Reports an IOException from a file-saving task in an error dialog titled "Save All". The dialog
 * is anchored on the source of that task's event.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

final class ExportErrorNotifier implements Runnable
{
  private IOException exception;
  private SaveFilesTask owner;


  ExportErrorNotifier(final SaveFilesTask owner, final IOException exception)
  {
    this.owner = owner;
    this.exception = exception;
  }


  @Override
  public final void run()
  {
    // The cast requires the owner's event source to be a Component.
    ExtendedJOptionPane.showMessage((Component)owner.event.getSource(), exception, "Save All", JOptionPane.ERROR_MESSAGE);
  }
}
