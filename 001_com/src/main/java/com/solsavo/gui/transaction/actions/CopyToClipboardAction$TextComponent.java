package com.solsavo.gui.transaction.actions;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.text.JTextComponent;

public class CopyToClipboardAction$TextComponent extends CopyToClipboardAction {
  private final JTextComponent component;

  public CopyToClipboardAction$TextComponent(final JTextComponent component) {
    super("Copy Selection");
    this.component = component;
  }

  @Override
  protected Transferable getBody() {
    final String selectedText = component.getSelectedText();
    // Copies the selection, or the whole text when nothing is selected. A selection is never null
    // here, so something is always copied.
    return new StringSelection(selectedText == null ? component.getText() : selectedText);
  }
}
