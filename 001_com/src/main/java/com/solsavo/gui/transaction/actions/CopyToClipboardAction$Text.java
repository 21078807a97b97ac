package com.solsavo.gui.transaction.actions;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

public class CopyToClipboardAction$Text extends CopyToClipboardAction {
  private final String text;

  public CopyToClipboardAction$Text(final String text) {
    super("Copy Selection");
    this.text = text;
  }

  @Override
  protected Transferable getBody() {
    // Copies the text given at construction unchanged.
    return new StringSelection(text);
  }
}
