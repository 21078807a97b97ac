/*
 * Dialog that shows one given component over the frame from CharlesFrame.getInstance(), closes on
 * Escape, and can be resized.
 */
package com.solsavo.gui.menus;

import com.solsavo.gui.CharlesFrame;
import com.solsavo.gui.lib.PackAwareJDialog;
import com.solsavo.gui.utils.DialogUtils;

import java.awt.Component;

public class InformationJDialog extends PackAwareJDialog
{
   public InformationJDialog(String title, boolean modal, Component content)
   {
      super(CharlesFrame.getInstance(), title, modal);

      getContentPane().add(content);

      DialogUtils.bindEscapeToDispose(this);
      DialogUtils.initDialog(this);

      setResizable(true);
      pack();
      setLocationRelativeTo(this.getOwner());
   }

   @Override
   protected void packed()
   {
      // Runs after each pack, so the dialog is centred over its owner again whenever the content
      // changes size.
      setLocationRelativeTo(getOwner());
   }
}
