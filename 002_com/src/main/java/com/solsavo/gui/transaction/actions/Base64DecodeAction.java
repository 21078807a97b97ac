/*
 * Decodes Base64 text supplied by a subclass and shows the bytes in a read-only hex and ASCII
 * viewer inside a dialog placed at the source component. Text that cannot be decoded is reported
 * through the application context instead, and no dialog opens.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.lib.HexAsciiTextPane;
import com.solsavo.gui.utils.DialogUtils;
import com.solsavo.gui.utils.UIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Base64;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;

public abstract class Base64DecodeAction
  extends AbstractAction
{
  private final Component source;
  
  protected Base64DecodeAction(Component source)
  {
    super("Base 64 Decode");
    this.source = source;
  }
  
  protected abstract String getBody();
  
  @Override
  public void actionPerformed(ActionEvent e)
  {
    byte[] bytes;
    try
    {
      // The basic decoder rejects any character outside the Base64 alphabet, including line
      // breaks. The broad catch also handles a null body, so any failure ends in the single error
      // message.
      bytes = Base64.getDecoder().decode(getBody());
    }
    catch (Exception e1)
    {
      CharlesContext.getInstance().error("Failed to decode Base 64. Probably not valid Base 64 input.");
      return;
    }
    HexAsciiTextPane hexTextPane = new HexAsciiTextPane();
    hexTextPane.setEditable(false);
    hexTextPane.setBytes(bytes);
    UIUtils.styleTextComponent(hexTextPane, true);
    
    JScrollPane scrollPane = new JScrollPane(hexTextPane);
    UIUtils.makeScrollPaneTransparent(scrollPane);
    // Only the preferred size is fixed here; the viewer scrolls when there are more bytes than fit
    // in 700 by 200 pixels.
    scrollPane.setPreferredSize(new Dimension(700, 200));
    DialogUtils.showDialogAt(scrollPane, this.source, null);
  }
}
