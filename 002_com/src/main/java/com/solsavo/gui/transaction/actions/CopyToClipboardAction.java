/*
 * Template for actions that copy to the system clipboard. Each subclass builds the Transferable,
 * and this class places it on the clipboard or shows any IOException in a dialog.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.lib.ExtendedJOptionPane;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public abstract class CopyToClipboardAction
  extends AbstractAction
{
  protected CopyToClipboardAction(String name)
  {
    super(name);
  }
  
  protected abstract Transferable getBody()
    throws IOException;
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    try
    {
      Transferable t = getBody();
      // A null body means there is nothing to copy, and the clipboard keeps its previous contents.
      if (t != null) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
      }
    }
    catch (IOException ex)
    {
      // The event source must be a Component for this cast to work. The value 0 is
      // JOptionPane.ERROR_MESSAGE.
      ExtendedJOptionPane.showException((Component)e.getSource(), ex, "Copy To Clipboard Error", 0);
    }
  }
}
