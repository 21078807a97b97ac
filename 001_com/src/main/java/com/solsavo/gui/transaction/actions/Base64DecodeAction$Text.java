package com.solsavo.gui.transaction.actions;

import java.awt.Component;

public class Base64DecodeAction$Text extends Base64DecodeAction {
  private final String text;

  public Base64DecodeAction$Text(final String text) {
    // No source component is passed for placing the result dialog.
    super(null);
    this.text = text;
  }

  public Base64DecodeAction$Text(final String text, final Component source) {
    super(source);
    this.text = text;
  }

  @Override
  protected String getBody() {
    return text;
  }
}
