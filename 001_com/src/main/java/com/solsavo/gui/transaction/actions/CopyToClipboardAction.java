package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class CopyToClipboardAction extends AbstractAction {

  protected CopyToClipboardAction(final String name) {
    super(name);
  }

  /**
   * A null result means there is nothing to copy, and the clipboard is left unchanged.
   */
  protected abstract Transferable getBody() throws IOException;

  @Override
  public void actionPerformed(final ActionEvent e) {
    try {
      final Transferable body = getBody();
      if (body != null) {
        // A null owner means no notification when the clipboard contents are later replaced.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(body, null);
      }
    }
    catch (final IOException ioe) {
      // The event source must be a Component to parent the error dialog.
      ExtendedJOptionPane.showMessage((Component)e.getSource(), ioe, "Copy To Clipboard Error", JOptionPane.ERROR_MESSAGE);
    }
  }
}
